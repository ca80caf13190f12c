/*
 * A serializable order response with fourteen nullable properties; state, userId, userCountry and
 * reason default to null, so they may be absent from input.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable
data class OrderResponseDTO(
    val state: String? = null,
    val date: String?,
    val sessionId: String?,
    val bundleName: String?,
    val bundleId: String?,
    val bundleSKU: String?,
    val products: List<ProductDTO?>?,
    val totalSum: Double?,
    val totalSumCurrency: String?,
    val userId: String? = null,
    val userCountry: String? = null,
    val paymentMethodName: String?,
    val orderId: String?,
    val reason: String? = null
)
