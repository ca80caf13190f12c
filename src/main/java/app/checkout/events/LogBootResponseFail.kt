/*
 * Log event for a failed initialization response. It attaches the error message, JSON-encoded,
 * under the errorMessage key.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogBootResponseFail (
    private val errorMessage: String,
) : LogEvent(
    "Initialization response: %s",
    null,
    2,
    "errorMessage" to Json.encodeToJsonElement(errorMessage)
)
