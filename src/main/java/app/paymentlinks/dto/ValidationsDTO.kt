/*
 * Holds two string lists, purchaseId and parsedUrl, each empty by default.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable(with = ValidationsDTOSerializer::class)
data class ValidationsDTO(
    val purchaseId: List<String> = emptyList(),
    val parsedUrl: List<String> = emptyList(),
)
