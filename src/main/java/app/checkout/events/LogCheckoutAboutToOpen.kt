/*
 * Log event emitted just before checkout opens. It JSON-encodes the session, URL and browser mode
 * as three entries, in the same order as the template's three placeholders.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogCheckoutAboutToOpen(
    private val session: String,
    private val url: String,
    private val browserMode: String,
) : LogEvent(
    "Checkout about to open: Session: %s, Url: %s, BrowserType: %s",
    "Checkout about to open",
    4,
    "session" to Json.encodeToJsonElement(session),
    "url" to Json.encodeToJsonElement(url),
    "browserMode" to Json.encodeToJsonElement(browserMode)
)
