/*
 * Log event recording the initialization request URL, JSON-encoded as a string under the url key.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogBootRequest (
    private val url: String,
) : LogEvent(
    "Initialization request: %s",
    null,
    4,
    "url" to Json.encodeToJsonElement(url)
)
