/*
 * Log event for a stopped foreground service, where the hadTimeout flag is encoded as a JSON
 * boolean and both text arguments are the same fixed string.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class ForegroundServiceStopLog(val hadTimeout: Boolean) :
  LogEvent("Foreground service stopped", "Foreground service stopped", 4, "hadTimeout" to Json.encodeToJsonElement(Boolean.serializer(), hadTimeout)) {
  override fun toString() = "LogCheckoutForegroundServiceStop(hadTimeout=$hadTimeout)"
}
