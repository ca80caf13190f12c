/*
 * Log event recording whether the checkout service is enabled, JSON-encoded as a boolean under
 * isEnabled.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogSetCheckoutService (
    private val isEnabled: Boolean,
) : LogEvent(
    "CheckoutService set. isEnabled: %s",
    null,
    4,
    "isEnabled" to Json.encodeToJsonElement(isEnabled)
)
