/*
 * Log event for a rejected purchase ID that gives only a format string, with the ID JSON-encoded
 * under "purchaseId".
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class InvalidPurchaseIdLog(val purchaseId: String) :
  LogEvent("PurchaseId is not valid: %s", null, 3, "purchaseId" to Json.encodeToJsonElement(String.serializer(), purchaseId)) {
  override fun toString() = "LogCheckoutInvalidPurchaseId(purchaseId=$purchaseId)"
}
