/*
 * Logs an order validation response by serializing the whole OrderResponseDTO with its generated
 * serializer into JSON text, rather than into a JSON element.
 */
package app.checkout.events

import app.logging.LogEvent
import app.paymentlinks.dto.OrderResponseDTO
import kotlinx.serialization.json.Json

internal data class LogOrderValidationResponse(val orderResponse: OrderResponseDTO) : LogEvent(
    template = null,
    message = "Order validation response",
    level = 4,
    parameters = *arrayOf("orderResponse" to Json.encodeToString(OrderResponseDTO.serializer(), orderResponse))
)
