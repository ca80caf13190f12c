package app.checkout.events

import T7.q0_2
import U7.c_2
import V7.v_2
import logging.LogEvent

/**
 * Same shape as InvalidPurchaseIdLog, level 3 with a null second message.
 */
data class InvalidUrlLog(val parsedUrl: String) :
  LogEvent("Parsed URL is not valid: %s", null, 3, "parsedUrl" to v_2.y(c_2.d, parsedUrl, q0_2.a)) {
  override fun toString() = "LogCheckoutInvalidUrl(parsedUrl=$parsedUrl)"
}
