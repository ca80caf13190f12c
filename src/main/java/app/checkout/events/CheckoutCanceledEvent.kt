package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** The checkout session was canceled with this error code. */
internal data class CheckoutCanceledEvent(val errorCode: Int) : LogEvent(
    template = null,
    message = "Checkout canceled",
    level = 4,
    parameters = *arrayOf("errorCode" to Json.encodeToJsonElement(Int.serializer(), errorCode))
)
