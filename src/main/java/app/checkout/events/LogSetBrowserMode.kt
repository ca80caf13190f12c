/*
 * Log event recording the chosen browser mode, JSON-encoded as a string under the browserMode key.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogSetBrowserMode (
    private val browserMode: String,
) : LogEvent(
    "BrowserMode set. browserMode: %s",
    null,
    4,
    "browserMode" to Json.encodeToJsonElement(browserMode)
)
