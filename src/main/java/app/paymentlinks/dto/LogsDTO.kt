/*
 * Wraps a log severity string that defaults to "none".
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable(with = LogsDTOSerializer::class)
data class LogsDTO(
    val severity: String = "none",
)
