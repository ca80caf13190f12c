/*
 * Describes a failed order validation callback as a level 2 log event with no template, carrying
 * the error text as a single JSON string parameter.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal data class LogOrderValidationCallbackFailError(val errorMessage: String) : LogEvent(
    template = null,
    message = "Order validation failed",
    level = 2,
    parameters = *arrayOf("errorMessage" to Json.encodeToJsonElement(String.serializer(), errorMessage))
)
