package app.checkout.events

import T7.q0_2
import U7.c_2
import V7.v_2
import logging.LogEvent

/**
 * Level 2, like InvalidFinalUrlLog, with one %s pattern and a fixed second message.
 */
data class CheckoutOpenFailedLog(val errorMessage: String) :
  LogEvent("Could not open checkout: %s", "Could not open checkout", 2, "errorMessage" to v_2.y(c_2.d, errorMessage, q0_2.a)) {
  override fun toString() = "LogCheckoutOpenFailed(errorMessage=$errorMessage)"
}
