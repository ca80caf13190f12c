package app.checkout.events

import app.logging.LogEvent

/** onPricePointsSuccess was called. */
internal object LogPricePointCallbackSuccess : LogEvent(null, "Price Points success", 4)
