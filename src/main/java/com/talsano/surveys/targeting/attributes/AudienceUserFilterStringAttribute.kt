/*
 * Decides whether a user matches a text audience filter by checking the first trait with the
 * filter's name against all configured values. A missing trait fails every operator, and a null
 * value passes only ANY.
 */
package com.talsano.surveys.targeting.attributes

import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterStringAttributeOperator
import com.talsano.surveys.traits.UserTrait

internal class AudienceUserFilterStringAttribute(
    private val name: String,
    private val operator: AudienceUserFilterStringAttributeOperator,
    private val values: List<String>,
) : AudienceUserFilterAttribute {

    override fun isSatisfiedBy(userTraits: List<UserTrait>): Boolean {
        val trait = userTraits.firstOrNull { it.key == name } ?: return false
        val traitValue = trait.value ?: return operator == AudienceUserFilterStringAttributeOperator.ANY

        return when (operator) {
            // Matching is exact and case-sensitive. An empty values list makes IS_EQUAL false and
            // IS_NOT_EQUAL true.
            AudienceUserFilterStringAttributeOperator.IS_EQUAL -> values.any { traitValue == it }
            AudienceUserFilterStringAttributeOperator.IS_NOT_EQUAL -> values.none { traitValue == it }
            // This is a substring check, so an empty string among the values matches every trait
            // value.
            AudienceUserFilterStringAttributeOperator.CONTAINS -> values.any { traitValue.contains(it) }
            AudienceUserFilterStringAttributeOperator.DOES_NOT_CONTAIN -> values.none { traitValue.contains(it) }
            AudienceUserFilterStringAttributeOperator.ANY -> true
        }
    }
}
