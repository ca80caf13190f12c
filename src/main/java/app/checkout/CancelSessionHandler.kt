/*
 * Turns the result of a cancel-session call into a controller callback. Kind 0 casts the value to
 * the response, logs it, and then reports either a canceled checkout error with a CANCELED payment
 * status or a cancel failure. Other kinds forward the internal error as a failure.
 */
package app.checkout

import app.checkout.events.CheckoutCanceledEvent
import app.checkout.events.EventPaymentStatus
import app.checkout.events.PaymentStatus
import app.checkout.events.SdkError
import app.paymentlinks.dto.CancelSessionResponseDTO
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.models.OrderResponseModel
import app.logging.AcLogger

// Kind 0 handles the cancel-session response; any other kind handles the request error.
internal class CancelSessionHandler(

	private val listener: CheckoutController,

	private val model: OrderResponseModel,

	private val kind: Int

) : (Any?) -> Unit {

	override fun invoke(value: Any?) {
		when (kind) {
			0 -> {
				// The cast throws ClassCastException if kind 0 receives anything other than a
				// CancelSessionResponseDTO.
				val result = value as CancelSessionResponseDTO
				val error = SdkError.SESSION_CANCELED
				AcLogger.log(tag = "CheckoutController.onCancelSessionSuccess", message = result.toString())
				// Only an explicit true counts as canceled; false or null takes the failure path.
				if (result.isOrderCancelled == true) {
					listener.handleCheckoutError(
						CheckoutCanceledEvent(error.code),
						EventPaymentStatus(listener.sessionId(), PaymentStatus.CANCELED),
						error,
						model,
						true
					)
				} else {
					val message = result.message
					if (!message.isNullOrBlank()) {
						listener.handleCancelSessionFail(null, model)
					} else {
						listener.handleCancelSessionFail(null, model)
					}
				}
			}
			else -> {
				val error = value as InternalSdkError
				listener.handleCancelSessionFail(error, model)
			}
		}
	}
}
