/*
 * Decides whether a user matches a boolean audience filter by finding the first trait with the
 * filter's name and parsing its value. A user without that trait never matches, even under ANY.
 */
package com.talsano.surveys.core.targeting.audience.attributes

import com.talsano.surveys.core.traits.CoreUserTrait
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterBooleanAttributeOperator

class AudienceUserFilterBooleanAttribute(
    private val name: String,
    private val operator: AudienceUserFilterBooleanAttributeOperator,
) : AudienceUserFilterAttribute {

    override fun isSatisfiedBy(userTraits: List<CoreUserTrait>): Boolean {
        val trait = userTraits.firstOrNull { it.key == name } ?: return false
        // toBooleanStrictOrNull accepts only the exact strings "true" and "false". So "True" or
        // "1" gives null, which fails both IS_TRUE and IS_FALSE while ANY still passes.
        val traitValue = trait.value.toBooleanStrictOrNull()

        return when (operator) {
            AudienceUserFilterBooleanAttributeOperator.IS_TRUE -> traitValue == true
            AudienceUserFilterBooleanAttributeOperator.IS_FALSE -> traitValue == false
            AudienceUserFilterBooleanAttributeOperator.ANY -> true
        }
    }
}
