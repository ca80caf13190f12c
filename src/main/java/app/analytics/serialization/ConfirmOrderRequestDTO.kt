/*
 * Carries the purchase and player identifiers for an order confirmation, with playerId serialized
 * under the name player.
 */
package app.analytics.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfirmOrderRequestDTO(
    @FieldOptionAnnotation(false)
    val purchaseId: String,
    @SerialName("player")
    @FieldOptionAnnotation(true)
    val playerId: String
) {
    companion object {

    }
}
