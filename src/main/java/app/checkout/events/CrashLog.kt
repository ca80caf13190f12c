package app.checkout.events

import T7.q0_2
import U7.c_2
import V7.v_2
import logging.LogEvent

/**
 * The only event here with level 1, and its first message is null.
 */
data class CrashLog(val crashLogs: String) :
  LogEvent(null, "Fatal error occurred", 1, "crashLogs" to v_2.y(c_2.d, crashLogs, q0_2.a)) {
  override fun toString() = "LogCrashData(crashLogs=$crashLogs)"
}
