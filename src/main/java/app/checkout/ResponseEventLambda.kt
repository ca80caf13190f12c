package app.checkout

import app.checkout.events.OrderValidationRequest
import logging.SdkLogger
import net.jalvovia.HttpRequest

/**
 * Logs only the body of an order-validation request, not its URL.
 */
internal object ResponseEventLambda : (HttpRequest) -> Unit {
	override fun invoke(it: HttpRequest): Unit =
		SdkLogger.log(OrderValidationRequest(it.body))
}
