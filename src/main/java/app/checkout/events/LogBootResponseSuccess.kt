/*
 * Log event for a successful initialization response. The whole response DTO is JSON-encoded under
 * bootResponse, so that DTO type must have a serializer.
 */
package app.checkout.events

import app.logging.LogEvent
import app.paymentlinks.dto.BootResponseDTO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogBootResponseSuccess (
    private val bootResponseDTO: BootResponseDTO,
) : LogEvent(
    "Initialization response: %s",
    null,
    4,
    "bootResponse" to Json.encodeToJsonElement(bootResponseDTO)
)
