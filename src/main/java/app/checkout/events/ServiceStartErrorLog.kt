package app.checkout.events

import app.logging.LogEvent

/** CheckoutService was not started: the permission check failed. */
internal object ServiceStartErrorLog : LogEvent(null, "Checkout service not started: permission check failed", 2)
