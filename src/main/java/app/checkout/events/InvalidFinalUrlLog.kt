/*
 * Log event for a parsed URL rejected at open time, pairing a format string that has one %s with a
 * fixed message and JSON-encoding the URL under "parsedUrl".
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class InvalidFinalUrlLog(val parsedUrl: String) :
  LogEvent("Could not open checkout - Parsed URL invalid: %s", "Could not open checkout - Parsed URL invalid", 2, "parsedUrl" to Json.encodeToJsonElement(String.serializer(), parsedUrl)) {
  override fun toString() = "LogCheckoutInvalidFinalUrl(parsedUrl=$parsedUrl)"
}
