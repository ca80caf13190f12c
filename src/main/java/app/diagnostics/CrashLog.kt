/*
 * One crash record as written by CrashHandler.report: the session's trace id and the joined stack
 * traces.
 */
package app.diagnostics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solvivo.paymentlinks.utils.CrashHandler.CrashLog")
internal data class CrashLog(
    val crashTraceId: String,
    val message: String,
)
