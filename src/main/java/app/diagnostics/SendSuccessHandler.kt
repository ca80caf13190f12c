package app.diagnostics

import logging.SdkLogger

/**
 * Ignores the Unit result and only logs that the send succeeded.
 */
internal object SendSuccessHandler : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        SdkLogger.log(
            tag = "AnalyticHandler.onSuccess",
            message = "Event sent successfully.",
        )
    }
}
