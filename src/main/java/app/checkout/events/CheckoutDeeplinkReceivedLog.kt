/*
 * Records a received deeplink with only a format string holding one %s, and JSON-encodes the raw
 * deeplink under the "deeplink" key.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class CheckoutDeeplinkReceivedLog(val deeplink: String) :
  LogEvent("Deeplink received: %s", null, 4, "deeplink" to Json.encodeToJsonElement(String.serializer(), deeplink)) {
  override fun toString() = "LogCheckoutDeeplinkReceived(deeplink=$deeplink)"
}
