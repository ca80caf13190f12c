package app.paymentlinks.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Connection timeouts in milliseconds (the boot's settings.network.connection). */
@Serializable
@SerialName("com.solvivo.paymentlinks.network.data.dto.response.ConnectionDTO")
data class ConfigEntry(
    val requestTimeout: Int = 30000,
    val responseTimeout: Int = 30000,
)
