/*
 * Carries an optional cancellation flag and message from a cancel-session response.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable(with = CancelSessionResponseDTOSerializer::class)
data class CancelSessionResponseDTO(
    val isOrderCancelled: Boolean? = null,
    val message: String? = null,
)
