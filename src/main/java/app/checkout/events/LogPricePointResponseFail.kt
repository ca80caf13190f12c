/*
 * Logs a failed price points response at level 2; the extra parentheses around the pair still
 * leave a single errorMessage parameter.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal data class LogPricePointResponseFail(val errorMessage: String) : LogEvent(
    template = "Price Points response: %s",
    message = "Price Points response",
    level = 2,
    parameters = *arrayOf(("errorMessage" to Json.encodeToJsonElement(String.serializer(), errorMessage)))
)
