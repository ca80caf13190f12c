package app.checkout.events

import T7.q0_2
import U7.c_2
import V7.v_2
import logging.LogEvent

/**
 * The second message is null, and the same purchaseId feeds the %s and the field.
 */
data class InvalidPurchaseIdLog(val purchaseId: String) :
  LogEvent("PurchaseId is not valid: %s", null, 3, "purchaseId" to v_2.y(c_2.d, purchaseId, q0_2.a)) {
  override fun toString() = "LogCheckoutInvalidPurchaseId(purchaseId=$purchaseId)"
}
