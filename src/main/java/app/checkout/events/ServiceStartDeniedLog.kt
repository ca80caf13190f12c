package app.checkout.events

import app.logging.LogEvent

/** CheckoutService was not started: a permission it needs is not granted. */
internal object ServiceStartDeniedLog : LogEvent(null, "Checkout service not started: permission denied", 3)
