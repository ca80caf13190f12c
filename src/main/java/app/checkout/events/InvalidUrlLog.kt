/*
 * Log event for an invalid parsed URL, with a format string and no fixed message, JSON-encoding
 * the URL under "parsedUrl".
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class InvalidUrlLog(val parsedUrl: String) :
  LogEvent("Parsed URL is not valid: %s", null, 3, "parsedUrl" to Json.encodeToJsonElement(String.serializer(), parsedUrl)) {
  override fun toString() = "LogCheckoutInvalidUrl(parsedUrl=$parsedUrl)"
}
