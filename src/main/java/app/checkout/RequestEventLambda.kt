/*
 * Logs each price-point HTTP request by wrapping it in a LogPricePointHttpRequest event.
 */
package app.checkout

import app.checkout.events.LogPricePointHttpRequest
import app.logging.AcLogger
import net.jalvovia.HttpRequest

internal object RequestEventLambda : (HttpRequest) -> Unit {
	override fun invoke(request: HttpRequest): Unit =
		AcLogger.log(LogPricePointHttpRequest(request))
}
