/*
 * Builds the level 4 log event for a successful charge, using the same identifiers and parameter
 * layout as the failed-charge event.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Each identifier is encoded into a JSON string primitive once, when the event is constructed.
 */
internal data class LogOrderValidationChargeSucceed(val purchaseId: String, val orderId: String, val session: String) : LogEvent(
    template = "Charge success. purchaseId: %s, orderId: %s, sessionToken: %s",
    message = "Charge success",
    level = 4,
    parameters = *arrayOf("purchaseId" to Json.encodeToJsonElement(String.serializer(), purchaseId), "orderId" to Json.encodeToJsonElement(String.serializer(), orderId), "session" to Json.encodeToJsonElement(String.serializer(), session))
)
