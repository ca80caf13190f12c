/*
 * Builds the level 4 log event for a canceled charge, with a fixed message and a template that has
 * three slots.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The template's three %s slots follow the order purchaseId, orderId, session, which is also the
 * order of the named JSON string parameters.
 */
internal data class LogOrderValidationChargeCancel(val purchaseId: String, val orderId: String, val session: String) : LogEvent(
    template = "Canceled. purchaseId: %s, orderId: %s, sessionToken: %s",
    message = "Canceled",
    level = 4,
    parameters = *arrayOf("purchaseId" to Json.encodeToJsonElement(String.serializer(), purchaseId), "orderId" to Json.encodeToJsonElement(String.serializer(), orderId), "session" to Json.encodeToJsonElement(String.serializer(), session))
)
