/*
 * Logs only the URL of each given request as a boot event.
 */
package app.checkout

import app.checkout.events.LogBootRequest
import app.logging.AcLogger
import net.jalvovia.HttpRequest

internal object SdkEventLambda : (HttpRequest) -> Unit {

	override fun invoke(it: HttpRequest): Unit =

		AcLogger.log(LogBootRequest(it.url))
}
