package app.checkout.events

import T7.g_2
import U7.c_2
import V7.v_2
import logging.LogEvent

/**
 * Both message strings are given and are identical, and the flag is attached as a boolean field.
 */
data class ForegroundServiceStopLog(val hadTimeout: Boolean) :
  LogEvent("Foreground service stopped", "Foreground service stopped", 4, "hadTimeout" to v_2.y(c_2.d, hadTimeout, g_2.a)) {
  override fun toString() = "LogCheckoutForegroundServiceStop(hadTimeout=$hadTimeout)"
}
