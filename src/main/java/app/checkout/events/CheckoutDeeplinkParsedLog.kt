package app.checkout.events

import U7.c_2
import V7.v_2
import logging.LogEvent
import model.PluginState

/**
 * The first message string is null, and the state is serialized with its generated serializer.
 */
data class CheckoutDeeplinkParsedLog(val orderResponse: PluginState) :
  LogEvent(null, "Deeplink parsed", 4, "orderResponse" to v_2.y(c_2.d, orderResponse, PluginState.serializer())) {
  override fun toString() = "LogCheckoutDeeplinkParsed(orderResponse=$orderResponse)"
}
