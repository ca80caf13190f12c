/*
 * Builds the level 4 log event for a failed charge, with the same three identifiers as the cancel
 * and success events.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Because copy() calls the primary constructor, a copied event rebuilds its parameter pairs from
 * the new identifier values rather than reusing the old ones.
 */
internal data class LogOrderValidationChargeFail(val purchaseId: String, val orderId: String, val session: String) : LogEvent(
    template = "Charge fail. purchaseId: %s, orderId: %s, sessionToken: %s",
    message = "Charge failed",
    level = 4,
    parameters = *arrayOf("purchaseId" to Json.encodeToJsonElement(String.serializer(), purchaseId), "orderId" to Json.encodeToJsonElement(String.serializer(), orderId), "session" to Json.encodeToJsonElement(String.serializer(), session))
)
