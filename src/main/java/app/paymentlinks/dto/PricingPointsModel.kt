/*
 * A single price point: a base price in USD plus localized and formatted price strings.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable
public data class PricingPointsModel internal constructor(
    public val basePriceInUSD: String,
    public val localizedPrice: String,
    public val formattedPrice: String,
) {
    public companion object
}
