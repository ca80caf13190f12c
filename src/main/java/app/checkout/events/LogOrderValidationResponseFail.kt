/*
 * Logs a failed order validation response at level 3, and the template's one %s slot matches the
 * single errorMessage parameter.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal data class LogOrderValidationResponseFail(val errorMessage: String) : LogEvent(
    template = "Order validation failed: %s",
    message = "Order validation failed",
    level = 3,
    parameters = *arrayOf("errorMessage" to Json.encodeToJsonElement(String.serializer(), errorMessage))
)
