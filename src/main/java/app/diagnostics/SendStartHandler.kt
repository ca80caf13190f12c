package app.diagnostics

import app.logging.AcLogger
import net.jalvovia.HttpRequest

/**
 * Logs the events request as it starts.
 */
internal object SendStartHandler : (HttpRequest) -> Unit {
    override fun invoke(request: HttpRequest) {
        AcLogger.log(tag = "AnalyticHandler.onStart", message = "Sending event to ${request.url}")
    }
}
