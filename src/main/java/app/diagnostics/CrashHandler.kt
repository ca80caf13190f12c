/*
 * Records uncaught exceptions that involve the SDK's classes as NDJSON lines in app storage, then
 * passes every exception on to the previous default handler. Creating an instance installs it as
 * the process-wide default handler and keeps the one set before. uncaughtException scans the cause
 * chain, and report serializes the stack traces together with the current trace id into a CrashLog
 * appended to dumpFile.
 */
package app.diagnostics

import android.content.Context
import android.content.SharedPreferences
import com.solvivo.paymentlinks.config.ConfigManager
import java.io.File
import kotlinx.serialization.json.Json
import app.logging.AcLogger

internal class CrashHandler(context: Context) : Thread.UncaughtExceptionHandler {
    internal val unityPrefs: SharedPreferences = context.getSharedPreferences("${context.packageName}.v2.playerprefs", Context.MODE_PRIVATE)
    internal val dumpFile: File = File(context.filesDir, "com_solvivo_paymentlinks_logs.ndjson")
    /**
     * Captured before init replaces it, so the earlier handler is kept; this is null when none was
     * set.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    internal fun report(throwables: List<Throwable>) {
        // Each throwable's full trace, including its causes, joined by newlines.
        val message = throwables.joinToString(separator = "\n") { it.stackTraceToString() }
        val crashLog = CrashLog(
            ConfigManager.sessionInfo.traceId,
            message,
        )
        val logString = Json.encodeToString(CrashLog.serializer(), crashLog)
        // Writes one JSON object per line; appendText creates the file if it is missing and keeps
        // earlier records.
        dumpFile.appendText("$logString\n")
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        var throwableCause: Throwable? = throwable
        while (throwableCause != null) {
            // Walks the cause chain and records the crash only if some frame's class name contains
            // com.solvivo.paymentlinks.
            if (throwableCause.stackTrace.any { it.className?.contains("com.solvivo.paymentlinks") == true }) {
                // runCatching keeps a failed write from skipping the forwarding below; only the
                // outer throwable is reported, even when the match was in a cause.
                runCatching { report(listOf(throwable)) }
                AcLogger.log(
                    tag = "CrashHandler.uncaughtException",
                    message = "Uncaught SDK exception! Error: ${throwable.message}",
                    throwable = throwable,
                )
                break
            }
            throwableCause = throwableCause.cause
        }
        // With no previous handler, the exception is rethrown on this thread.
        defaultHandler?.uncaughtException(thread, throwable) ?: throw throwable
    }
}
