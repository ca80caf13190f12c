/*
 * Maps the network string and time-interval attribute operators one-to-one onto the same-named
 * core operators, branch by branch.
 */
package com.talsano.surveys.entities.survey.audience.attributes

/**
 * The network enum resolves from this package, while the core type is written fully qualified
 * because both share a simple name; the when has no else, so a new network constant fails
 * compilation until it is mapped here.
 */
internal fun AudienceUserFilterStringAttributeOperator.toCoreOperator(): com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator =
    when (this) {
        // Mapping goes by constant name, not ordinal, so reordering either enum leaves the results
        // unchanged.
        AudienceUserFilterStringAttributeOperator.IS_EQUAL -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.IS_EQUAL
        AudienceUserFilterStringAttributeOperator.IS_NOT_EQUAL -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.IS_NOT_EQUAL
        AudienceUserFilterStringAttributeOperator.CONTAINS -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.CONTAINS
        AudienceUserFilterStringAttributeOperator.DOES_NOT_CONTAIN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.DOES_NOT_CONTAIN
        AudienceUserFilterStringAttributeOperator.EXISTS -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.EXISTS
        AudienceUserFilterStringAttributeOperator.DOES_NOT_EXIST -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.DOES_NOT_EXIST
        AudienceUserFilterStringAttributeOperator.ANY -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.ANY
    }

/**
 * Same pattern for time-interval operators: the two comparison constants each map to the core
 * constant of the same name.
 */
internal fun AudienceUserFilterTimeIntervalAttributeOperator.toCoreOperator(): com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator =
    when (this) {
        AudienceUserFilterTimeIntervalAttributeOperator.IS_GREATER_THAN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator.IS_GREATER_THAN
        AudienceUserFilterTimeIntervalAttributeOperator.IS_LESS_THAN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator.IS_LESS_THAN
    }
