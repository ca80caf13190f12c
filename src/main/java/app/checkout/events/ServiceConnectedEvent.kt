package app.checkout.events

import app.logging.LogEvent

/** CheckoutActivity is bound to CheckoutService. */
internal object ServiceConnectedEvent : LogEvent(null, "Checkout service connected", 4)
