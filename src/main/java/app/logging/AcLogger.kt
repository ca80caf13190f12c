/*
 * Sends every line to logcat while session debug is on. A LogEvent is also posted to the backend,
 * on a background scope, when the boot config names a severity that lets its level through. The
 * onLog* functions log the progress of those sends.
 */
package app.logging

import app.analytics.serialization.LogEventRequestDTO
import app.checkout.LogCollectCoroutine
import app.checkout.events.SdkError
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.models.InternalSdkError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.jalvovia.HttpRequest

/**
 * The SDK's logger: lines to logcat (android.util.Log) while debug is on, LogEvents also to the
 * backend's log URL once boot has given one and its severity lets the level through.
 */
object AcLogger {
    /**
     * The SupervisorJob keeps one failed log send from cancelling the other sends in this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun log(tag: String? = null, message: String? = null, throwable: Throwable? = null, error: Throwable? = null) {
        if (ConfigManager.sessionInfo.isDebugEnabled) {
            android.util.Log.d(tag ?: "AcLogger", message.orEmpty(), throwable ?: error)
        }
    }

    fun v(tag: String, message: String) = log(tag = tag, message = message)

    fun log(event: LogEvent, sdkError: SdkError? = null) {
        log(tag = event::class.simpleName, message = event.message ?: event.template)
        val severity = ConfigManager.bootLogModel?.severity ?: return
        // The severity's index is the highest level that is sent. For "warning" the index is 3: a
        // level 4 (info) event is dropped and a level 2 (error) event is sent. An unknown severity
        // gives -1, so no event is sent.
        val limit = listOf("none", "fatal", "error", "warning", "info").indexOf(severity)
        if (event.level > limit) return
        val request = LogEventRequestDTO(event, sdkError?.code, ConfigManager.sessionInfo.traceId)
        scope.launch { LogCollectCoroutine(request).invoke(this) }
    }

    fun onLogLoad(request: HttpRequest) = log(tag = "AC_Logger.onLogLoad", message = "Sending log to [logUrl: ${request.url}]")

    fun onLogSuccess(unit: Any?) = log(tag = "AC_Logger.onLogSuccess", message = "Log sent successfully.")

    fun onLogFail(error: InternalSdkError) = log(tag = "AC_Logger.onLogFail", message = "Failed to send log: $error")
}
