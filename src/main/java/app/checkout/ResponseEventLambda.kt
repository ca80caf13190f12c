/*
 * Logs a request's body as an order-validation event, using an empty string when the body is null.
 */
package app.checkout

import app.checkout.events.LogOrderValidationRequest
import app.logging.AcLogger
import net.jalvovia.HttpRequest

internal object ResponseEventLambda : (HttpRequest) -> Unit {
	override fun invoke(it: HttpRequest): Unit =
		AcLogger.log(LogOrderValidationRequest(it.body.orEmpty()))
}
