/*
 * Logs an outgoing order validation request by attaching its curl text as the single JSON string
 * parameter, with no template.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal data class LogOrderValidationRequest(val curl: String) : LogEvent(
    template = null,
    message = "Order validation request",
    level = 4,
    parameters = *arrayOf("curl" to Json.encodeToJsonElement(String.serializer(), curl))
)
