/*
 * Success callback for analytics posts; it ignores the Unit result and only logs that the event
 * was sent.
 */
package app.diagnostics

import app.logging.AcLogger

internal object SendSuccessHandler : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        AcLogger.log(
            tag = "AnalyticHandler.onSuccess",
            message = "Event sent successfully.",
        )
    }
}
