/*
 * Failure callback for analytics sends: it only logs the error message with its cause attached as
 * the throwable, and nothing here queues the event again.
 */
package app.diagnostics

import com.solvivo.paymentlinks.models.InternalSdkError
import app.logging.AcLogger

internal object SendFailureHandler : (InternalSdkError) -> Unit {
    override fun invoke(e: InternalSdkError) {
        AcLogger.log(
            tag = "AnalyticHandler.onFailure",
            message = "Failed to send event. Error: ${e.message}",
            throwable = e.cause,
        )
    }
}
