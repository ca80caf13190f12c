/*
 * Uses the same message as the callback error event but at level 4, with the error text as the
 * only JSON string parameter.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal data class LogOrderValidationCallbackFailStatus(val errorMessage: String) : LogEvent(
    template = null,
    message = "Order validation failed",
    level = 4,
    parameters = *arrayOf("errorMessage" to Json.encodeToJsonElement(String.serializer(), errorMessage))
)
