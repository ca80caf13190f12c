package app.paymentlinks.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Order-status polling: overall timeout and the delay between polls (ms), and how many polls. */
@Serializable
@SerialName("com.solvivo.paymentlinks.network.data.dto.response.OrderValidationDTO")
data class OrderValidationDTO(
    val timeout: Int = 90_000,
    val rate: Int = 400,
    val retry: Int = 6,
)
