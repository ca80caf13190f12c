/*
 * Log event for a successful purchase. The full order response model is JSON-encoded under
 * orderResponse, so that model must have a serializer.
 */
package app.checkout.events

import app.logging.LogEvent
import com.solvivo.paymentlinks.models.OrderResponseModel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogCheckoutDeeplinkCallbackSuccess (
    private val orderResponse: OrderResponseModel,
) : LogEvent(
    "Purchase success: %s",
    "Purchase success",
    4,
    "orderResponse" to Json.encodeToJsonElement(orderResponse)
)
