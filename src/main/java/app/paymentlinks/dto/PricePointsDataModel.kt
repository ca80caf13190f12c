/*
 * Currency formatting details for a price-point list: code, symbol, separators, symbol position,
 * spacing and multiplier, each of which may be null.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable
public data class PricePointsDataModel internal constructor(
    public val currencyCode: String?,
    public val currencySymbol: String?,
    public val fractionalSeparator: String?,
    public val milSeparator: String?,
    public val symbolPosition: String?,
    public val spacing: Boolean?,
    public val multiplier: Int?,
) {
    public companion object
}
