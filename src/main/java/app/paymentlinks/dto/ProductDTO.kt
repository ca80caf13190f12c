/*
 * A product's name, SKU and amount, all kept as required strings.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable
public data class ProductDTO internal constructor(
    public val name: String,
    public val sku: String,
    public val amount: String,
) {
    public companion object
}
