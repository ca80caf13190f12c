/*
 * Analytics event for checkout opening, tied to a purchase ID that may be null.
 */
package app.checkout.events

import app.analytics.SdkEvent

internal data class EventCheckoutOpened(
    override val purchaseId: String?
) : SdkEvent(4) {

    override val eventName = "SDK_CHECKOUT_OPENED"
}
