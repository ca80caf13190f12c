package app.checkout.events

import T7.q0_2
import U7.c_2
import V7.v_2
import logging.LogEvent

/**
 * The pattern has one %s, and the raw deeplink is also attached as a string field.
 */
data class CheckoutDeeplinkReceivedLog(val deeplink: String) :
  LogEvent("Deeplink received: %s", null, 4, "deeplink" to v_2.y(c_2.d, deeplink, q0_2.a)) {
  override fun toString() = "LogCheckoutDeeplinkReceived(deeplink=$deeplink)"
}
