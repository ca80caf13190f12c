/*
 * Log event for opening checkout that JSON-encodes both the purchase ID and the parsed URL under
 * their own keys, while its format string has a single %s placeholder.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class CheckoutOpenLog(val purchaseId: String, val parsedUrl: String) :
  LogEvent("Open checkout: %s", "Open checkout", 4, "purchaseId" to Json.encodeToJsonElement(String.serializer(), purchaseId), "parsedUrl" to Json.encodeToJsonElement(String.serializer(), parsedUrl)) {
  override fun toString() = "LogCheckoutOpen(purchaseId=$purchaseId, parsedUrl=$parsedUrl)"
}
