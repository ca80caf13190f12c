/*
 * Wraps a parsed PluginState in a log event with a fixed message and no format string, serializing
 * the whole state to JSON under the "orderResponse" key.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import model.PluginState

data class CheckoutDeeplinkParsedLog(val orderResponse: PluginState) :
  LogEvent(null, "Deeplink parsed", 4, "orderResponse" to Json.encodeToJsonElement(PluginState.serializer(), orderResponse)) {
  override fun toString() = "LogCheckoutDeeplinkParsed(orderResponse=$orderResponse)"
}
