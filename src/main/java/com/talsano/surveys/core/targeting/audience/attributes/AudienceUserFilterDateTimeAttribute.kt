/*
 * Decides whether a user matches a date audience filter. It compares the first trait with the
 * filter's name against one or two configured dates, all passed through getDateOnlyPart. A missing
 * trait fails every operator. An unparseable trait value or first date passes only ANY.
 */
package com.talsano.surveys.core.targeting.audience.attributes

import com.talsano.surveys.core.traits.CoreUserTrait
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterDateTimeAttributeOperator
import com.talsano.surveys.utils.DateUtils

class AudienceUserFilterDateTimeAttribute(
    private val name: String,
    private val operator: AudienceUserFilterDateTimeAttributeOperator,
    private val values: List<String>,
) : AudienceUserFilterAttribute {

    override fun isSatisfiedBy(userTraits: List<CoreUserTrait>): Boolean {
        val trait = userTraits.firstOrNull { it.key == name } ?: return false
        val traitDate = trait.value.let { DateUtils.getDateOnlyPart(it) }

        // Invalid value for DateTime attribute - return true only if the operator is ANY
        if (traitDate == null) {
            return operator == AudienceUserFilterDateTimeAttributeOperator.ANY
        }

        val value1 = values.getOrNull(0)
        val value1Date = value1?.let { DateUtils.getDateOnlyPart(it) }

        // Invalid value1 for DateTime attribute - return true only if the operator is ANY
        if (value1Date == null) {
            return operator == AudienceUserFilterDateTimeAttributeOperator.ANY
        }

        // The second date is read only for the range operators, and a missing or unparseable one
        // makes both of them false.
        val value2 = values.getOrNull(1)
        val value2Date = value2?.let { DateUtils.getDateOnlyPart(it) }

        return when (operator) {
            AudienceUserFilterDateTimeAttributeOperator.IS_EARLIER_THAN -> traitDate < value1Date
            AudienceUserFilterDateTimeAttributeOperator.IS_LATER_THAN -> traitDate > value1Date
            AudienceUserFilterDateTimeAttributeOperator.IS_ON_THE_DATE -> traitDate == value1Date
            // The range is inclusive, so a trait equal to either bound is between.
            AudienceUserFilterDateTimeAttributeOperator.IS_BETWEEN -> value2Date != null &&
                traitDate >= value1Date &&
                traitDate <= value2Date
            // Because a missing second date also gives false here, IS_NOT_BETWEEN is not the exact
            // negation of IS_BETWEEN.
            AudienceUserFilterDateTimeAttributeOperator.IS_NOT_BETWEEN -> value2Date != null &&
                !(traitDate >= value1Date && traitDate <= value2Date)
            AudienceUserFilterDateTimeAttributeOperator.ANY -> true
        }
    }
}
