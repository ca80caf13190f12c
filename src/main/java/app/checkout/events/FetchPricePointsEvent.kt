package app.checkout.events

import app.logging.LogEvent

/** getPricePoints was called. */
internal object FetchPricePointsEvent : LogEvent(null, "Fetching price points", 4)
