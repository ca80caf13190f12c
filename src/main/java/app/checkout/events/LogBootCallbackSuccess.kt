package app.checkout.events

import app.logging.LogEvent

/** onInitialized was called. */
internal object LogBootCallbackSuccess : LogEvent(null, "Initialization success", 4)
