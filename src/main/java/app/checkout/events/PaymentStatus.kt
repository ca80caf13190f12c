package app.checkout.events

/** Outcome of a purchase reported by EventPaymentStatus. */
enum class PaymentStatus(val code: Int) {
    SUCCESS(1),
    FAILED(2),
    CANCELED(3),
}
