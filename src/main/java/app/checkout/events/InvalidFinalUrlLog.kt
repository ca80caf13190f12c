package app.checkout.events

import T7.q0_2
import U7.c_2
import V7.v_2
import logging.LogEvent

/**
 * Only the first message has %s, and the second omits the URL entirely.
 */
data class InvalidFinalUrlLog(val parsedUrl: String) :
  LogEvent("Could not open checkout - Parsed URL invalid: %s", "Could not open checkout - Parsed URL invalid", 2, "parsedUrl" to v_2.y(c_2.d, parsedUrl, q0_2.a)) {
  override fun toString() = "LogCheckoutInvalidFinalUrl(parsedUrl=$parsedUrl)"
}
