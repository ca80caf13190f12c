/*
 * Logs that order validation timed out, at level 2, with the purchase, order and session
 * identifiers attached as named JSON string parameters.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The two-argument secondary constructor lets callers that have no order id build this event, and
 * the orderId parameter is still emitted in that case.
 */
internal data class LogOrderValidationResponseTimeout(val purchaseId: String, val orderId: String, val session: String) : LogEvent(
    template = "Validation timeout reached. purchaseId: %s, orderId: %s, sessionToken: %s",
    message = "Validation timeout reached",
    level = 2,
    parameters = *arrayOf("purchaseId" to Json.encodeToJsonElement(String.serializer(), purchaseId), "orderId" to Json.encodeToJsonElement(String.serializer(), orderId), "session" to Json.encodeToJsonElement(String.serializer(), session))
){
    // The order id is always empty for this event.
    constructor(purchaseId: String, session: String) : this(purchaseId, "", session)
}
