/*
 * Checks whether a timestamp trait, parsed from an ISO string to epoch millis, plus a configured
 * interval lies before or after the current clock. A missing trait, an unparseable value or an
 * empty value list makes the condition fail.
 */
package com.talsano.surveys.core.targeting.audience.attributes

import com.talsano.surveys.core.converters.DateTimeConverter
import com.talsano.surveys.core.providers.TimestampProvider
import com.talsano.surveys.core.traits.CoreUserTrait

class AudienceUserFilterTimeIntervalAttribute(
    private val name: String,
    private val operator: AudienceUserFilterTimeIntervalAttributeOperator,
    private val values: List<Long>,
    private val timestampProvider: TimestampProvider,
    private val dateTimeConverter: DateTimeConverter,
) : AudienceUserFilterAttribute {

    override fun isSatisfiedBy(userTraits: List<CoreUserTrait>): Boolean {
        val userTrait = userTraits.firstOrNull { it.key == name }
            ?: return false

        val userTraitValueMillis = dateTimeConverter.fromIsoStringToMillis(userTrait.value)
            ?: return false

        // Only the first value is used as the interval; for example, trait time 1,000 and interval
        // 500 pass IS_GREATER_THAN once the clock exceeds 1,500.
        val targetValueMillis = values.firstOrNull() ?: return false

        return when (operator) {
            AudienceUserFilterTimeIntervalAttributeOperator.IS_GREATER_THAN -> {
                timestampProvider.currentTimeMillis() > userTraitValueMillis + targetValueMillis
            }

            AudienceUserFilterTimeIntervalAttributeOperator.IS_LESS_THAN -> {
                timestampProvider.currentTimeMillis() < userTraitValueMillis + targetValueMillis
            }
        }
    }
}
