package app.paymentlinks.dto

import kotlinx.serialization.Serializable

/**
 * An absent severity decodes as "none".
 */
@Serializable
data class LogsDTO(
    val severity: String = "none",
)
