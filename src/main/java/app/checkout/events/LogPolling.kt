/*
 * Logs one polling retry; because the message is null, only the template describes the event, and
 * its one %s slot matches the count parameter.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal data class LogPolling(val count: Int) : LogEvent(
    template = "Polling. retry: %s",
    message = null,
    level = 4,
    parameters = *arrayOf("count" to Json.encodeToJsonElement(Int.serializer(), count))
)
