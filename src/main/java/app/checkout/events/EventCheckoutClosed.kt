/*
 * Analytics event for checkout closing. The purchase ID may be null, and the reported reason code
 * comes from the given reason.
 */
package app.checkout.events

import app.analytics.SdkEvent

internal data class EventCheckoutClosed(
    override val purchaseId: String?,
    val reason: CheckoutCloseReason
) : SdkEvent(4) {

    override val eventName = "SDK_CHECKOUT_CLOSED"
    override val reasonCode = reason.code
}
