/*
 * Log event for a failed purchase. It carries the error message JSON-encoded under errorMessage,
 * plus a short summary string.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogCheckoutDeeplinkCallbackFail (
    private val errorMessage: String,
) : LogEvent(
    "Purchase failed: %s",
    "Purchase failed",
    4,
    "errorMessage" to Json.encodeToJsonElement(errorMessage)
)
