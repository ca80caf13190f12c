/*
 * Decides whether a user matches a numeric audience filter. It parses the first trait with the
 * filter's name as a Double. A missing trait fails every operator. A non-numeric value such as
 * "abc", or an empty values list, passes only ANY.
 */
package com.talsano.surveys.core.targeting.audience.attributes

import com.talsano.surveys.core.traits.CoreUserTrait
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterNumberAttributeOperator

class AudienceUserFilterNumberAttribute(
    private val name: String,
    private val operator: AudienceUserFilterNumberAttributeOperator,
    private val values: List<Double>,
) : AudienceUserFilterAttribute {

    override fun isSatisfiedBy(userTraits: List<CoreUserTrait>): Boolean {
        val trait = userTraits.firstOrNull { it.key == name } ?: return false
        val traitValue = trait.value.toDoubleOrNull()

        if (traitValue == null) return operator == AudienceUserFilterNumberAttributeOperator.ANY

        val value1 = values.getOrNull(0) ?: return operator == AudienceUserFilterNumberAttributeOperator.ANY
        val value2 = values.getOrNull(1)

        return when (operator) {
            // Equality tests against every listed value, not only the first. A trait of "3" with
            // values [1.0, 3.0] matches IS_EQUAL and fails IS_NOT_EQUAL.
            AudienceUserFilterNumberAttributeOperator.IS_EQUAL ->
                values.any { traitValue == it }
            AudienceUserFilterNumberAttributeOperator.IS_NOT_EQUAL ->
                values.none { traitValue == it }
            AudienceUserFilterNumberAttributeOperator.IS_GREATER_THAN ->
                traitValue > value1
            AudienceUserFilterNumberAttributeOperator.IS_GREATER_THAN_OR_EQUAL ->
                traitValue >= value1
            AudienceUserFilterNumberAttributeOperator.IS_LESS_THAN ->
                traitValue < value1
            AudienceUserFilterNumberAttributeOperator.IS_LESS_THAN_OR_EQUAL ->
                traitValue <= value1
            // The bounds are taken in list order as an inclusive range. With values [1.0, 5.0],
            // traits of 1.0 and 5.0 are both between.
            AudienceUserFilterNumberAttributeOperator.IS_BETWEEN ->
                value2 != null && traitValue in value1..value2
            // A missing second value gives false here too, so this is not the plain negation of
            // IS_BETWEEN.
            AudienceUserFilterNumberAttributeOperator.IS_NOT_BETWEEN ->
                value2 != null && traitValue !in value1..value2
            AudienceUserFilterNumberAttributeOperator.ANY ->
                true
        }
    }
}
