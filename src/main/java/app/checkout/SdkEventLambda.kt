package app.checkout

import app.checkout.events.LogBootRequest
import logging.SdkLogger
import net.jalvovia.HttpRequest

/**
 * Logs the URL of each boot HTTP request as a LogBootRequest.
 */
internal object SdkEventLambda : (HttpRequest) -> Unit {

	override fun invoke(it: HttpRequest): Unit =

		SdkLogger.log(LogBootRequest(it.url))
}
