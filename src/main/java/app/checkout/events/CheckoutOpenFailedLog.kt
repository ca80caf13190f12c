/*
 * Log event for a failed checkout open that gives both a format string with one %s and a fixed
 * message, JSON-encoding the error text under "errorMessage".
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class CheckoutOpenFailedLog(val errorMessage: String) :
  LogEvent("Could not open checkout: %s", "Could not open checkout", 2, "errorMessage" to Json.encodeToJsonElement(String.serializer(), errorMessage)) {
  override fun toString() = "LogCheckoutOpenFailed(errorMessage=$errorMessage)"
}
