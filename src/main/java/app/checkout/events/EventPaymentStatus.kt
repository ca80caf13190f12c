/*
 * Analytics event reporting a payment status. The event's status code is read from the given
 * status.
 */
package app.checkout.events

import app.analytics.SdkEvent

internal data class EventPaymentStatus(
    override val purchaseId: String?,
    val status: PaymentStatus
) : SdkEvent(4) {

    override val eventName = "SDK_PAYMENT_STATUS"
    override val statusCode = status.code
}
