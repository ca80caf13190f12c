/*
 * Log event for failing to open checkout. The template has no placeholder, so the error message is
 * attached only as the errorMessage entry.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogCheckoutBrowserCapability (
    private val errorMessage: String,
) : LogEvent(
    "Unable to open checkout",
    "Unable to open checkout",
    2,
    "errorMessage" to Json.encodeToJsonElement(errorMessage)
)
