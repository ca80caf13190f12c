/*
 * Wraps crash text in a log event with a fixed message and no format string, JSON-encoding the
 * text under "crashLogs".
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class CrashLog(val crashLogs: String) :
  LogEvent(null, "Fatal error occurred", 1, "crashLogs" to Json.encodeToJsonElement(String.serializer(), crashLogs)) {
  override fun toString() = "LogCrashData(crashLogs=$crashLogs)"
}
