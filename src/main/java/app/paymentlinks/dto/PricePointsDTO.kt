/*
 * A response that pairs a list of price points with one shared block of currency formatting data.
 */
package app.paymentlinks.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable
public data class PricePointsDTO internal constructor(
    public val pricingPoints: List<PricingPointsModel>,
    public val pricingPointData: PricePointsDataModel,
) {
    public companion object {
        /**
         * Index 0 holds the list serializer that PricePointsDTOSerializer uses. Index 1 is null
         * because that serializer calls PricePointsDataModelSerializer directly.
         */
        internal val serializers: Array<out KSerializer<*>?> = arrayOf(ListSerializer(PricingPointsModel.serializer()), null)
    }
}
