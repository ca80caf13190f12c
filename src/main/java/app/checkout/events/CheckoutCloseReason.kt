package app.checkout.events

/** Why the checkout closed, reported by EventCheckoutClosed. */
enum class CheckoutCloseReason(val code: Int) {
    DEEPLINK(1),
    USER_CLOSED(2),
}
