package app.checkout.events

import T7.q0_2
import U7.c_2
import V7.v_2
import logging.LogEvent

/**
 * Two fields are attached but the pattern has one %s, and the second message has none.
 */
data class CheckoutOpenLog(val purchaseId: String, val parsedUrl: String) :
  LogEvent("Open checkout: %s", "Open checkout", 4, "purchaseId" to v_2.y(c_2.d, purchaseId, q0_2.a), "parsedUrl" to v_2.y(c_2.d, parsedUrl, q0_2.a)) {
  override fun toString() = "LogCheckoutOpen(purchaseId=$purchaseId, parsedUrl=$parsedUrl)"
}
