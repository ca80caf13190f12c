/*
 * Evaluates one string audience condition against a user's traits: it finds the trait whose key
 * equals the configured name, then applies the operator to that trait's value and the configured
 * value list.
 */
package com.talsano.surveys.core.targeting.audience.attributes

import com.talsano.surveys.core.traits.CoreUserTrait

class AudienceUserFilterStringAttribute(
    private val name: String,
    private val operator: AudienceUserFilterStringAttributeOperator,
    private val values: List<String>,
) : AudienceUserFilterAttribute {

    override fun isSatisfiedBy(userTraits: List<CoreUserTrait>): Boolean {
        // Only the first trait with a matching key is checked; if none exists, only DOES_NOT_EXIST
        // passes, so even ANY yields false for an absent trait.
        val userTrait = userTraits.firstOrNull { it.key == name }
            ?: return operator == AudienceUserFilterStringAttributeOperator.DOES_NOT_EXIST

        val userTraitValue = userTrait.value
        return when (operator) {
            AudienceUserFilterStringAttributeOperator.IS_EQUAL -> {
                // An empty value list never matches here, while the negated operators below treat
                // an empty list as passing.
                if (values.isEmpty()) {
                    false
                } else {
                    values.any { value -> userTraitValue == value }
                }
            }

            AudienceUserFilterStringAttributeOperator.IS_NOT_EQUAL -> {
                if (values.isEmpty()) {
                    true
                } else {
                    values.none { value -> userTraitValue == value }
                }
            }

            AudienceUserFilterStringAttributeOperator.CONTAINS -> {
                if (values.isEmpty()) {
                    false
                } else {
                    // Substring match is case-sensitive: value "premium_user" with values ["prem",
                    // "x"] passes because it contains "prem".
                    values.any { value -> userTraitValue.contains(value) }
                }
            }

            AudienceUserFilterStringAttributeOperator.DOES_NOT_CONTAIN -> {
                if (values.isEmpty()) {
                    true
                } else {
                    values.none { value -> userTraitValue.contains(value) }
                }
            }

            AudienceUserFilterStringAttributeOperator.EXISTS -> {
                userTraitValue.isNotBlank()
            }

            AudienceUserFilterStringAttributeOperator.DOES_NOT_EXIST -> {
                // A trait that is present but blank counts as nonexistent.
                userTraitValue.isBlank()
            }

            AudienceUserFilterStringAttributeOperator.ANY -> {
                true
            }
        }
    }
}
