/*
 * Logs a failure to retrieve price points at level 4 with no template, passing the error text as a
 * single JSON string parameter.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal data class LogPricePointCallbackFail(val errorMessage: String) : LogEvent(
    template = null,
    message = "Failed to retrieve Price Points",
    level = 4,
    parameters = *arrayOf("errorMessage" to Json.encodeToJsonElement(String.serializer(), errorMessage))
)
