/*
 * Groups the required order-validation and connection settings of a network section.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable(with = NetworkDTOSerializer::class)
data class NetworkDTO(
    val orderValidation: OrderValidationDTO,
    val connection: ConfigEntry,
)
