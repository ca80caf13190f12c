package com.talsano.surveys.entities.survey.audience.attributes

/**
 * Maps each network string operator to the core constant of the same name. Core names are fully
 * qualified because both enums share a simple name. There is no else branch, so a constant added
 * to the network enum fails compilation until it is mapped here.
 */
internal fun AudienceUserFilterStringAttributeOperator.toCoreOperator(): com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator =
    when (this) {
        AudienceUserFilterStringAttributeOperator.IS_EQUAL -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.IS_EQUAL
        AudienceUserFilterStringAttributeOperator.IS_NOT_EQUAL -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.IS_NOT_EQUAL
        AudienceUserFilterStringAttributeOperator.CONTAINS -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.CONTAINS
        AudienceUserFilterStringAttributeOperator.DOES_NOT_CONTAIN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.DOES_NOT_CONTAIN
        AudienceUserFilterStringAttributeOperator.EXISTS -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.EXISTS
        AudienceUserFilterStringAttributeOperator.DOES_NOT_EXIST -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.DOES_NOT_EXIST
        AudienceUserFilterStringAttributeOperator.ANY -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttributeOperator.ANY
    }

/**
 * Number operators map by name, never by ordinal, so reordering either enum leaves the result
 * unchanged. A constant added without a branch here breaks compilation.
 */
internal fun AudienceUserFilterNumberAttributeOperator.toCoreOperator(): com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttributeOperator =
    when (this) {
        AudienceUserFilterNumberAttributeOperator.IS_EQUAL -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttributeOperator.IS_EQUAL
        AudienceUserFilterNumberAttributeOperator.IS_NOT_EQUAL -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttributeOperator.IS_NOT_EQUAL
        AudienceUserFilterNumberAttributeOperator.IS_GREATER_THAN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttributeOperator.IS_GREATER_THAN
        AudienceUserFilterNumberAttributeOperator.IS_GREATER_THAN_OR_EQUAL -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttributeOperator.IS_GREATER_THAN_OR_EQUAL
        AudienceUserFilterNumberAttributeOperator.IS_LESS_THAN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttributeOperator.IS_LESS_THAN
        AudienceUserFilterNumberAttributeOperator.IS_LESS_THAN_OR_EQUAL -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttributeOperator.IS_LESS_THAN_OR_EQUAL
        // This IS_BETWEEN belongs to the number enum and differs from the date-time IS_BETWEEN
        // below. Each mapper stays within its own type.
        AudienceUserFilterNumberAttributeOperator.IS_BETWEEN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttributeOperator.IS_BETWEEN
        AudienceUserFilterNumberAttributeOperator.IS_NOT_BETWEEN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttributeOperator.IS_NOT_BETWEEN
    }

/**
 * Each side has only two boolean operators, and the when covers both, so it needs no fallback.
 */
internal fun AudienceUserFilterBooleanAttributeOperator.toCoreOperator(): com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterBooleanAttributeOperator =
    when (this) {
        AudienceUserFilterBooleanAttributeOperator.IS_TRUE -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterBooleanAttributeOperator.IS_TRUE
        AudienceUserFilterBooleanAttributeOperator.IS_FALSE -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterBooleanAttributeOperator.IS_FALSE
    }

/**
 * Date-time operators map one-to-one by name. Earlier, later, same-date and the two range checks
 * are the only cases.
 */
internal fun AudienceUserFilterDateTimeAttributeOperator.toCoreOperator(): com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterDateTimeAttributeOperator =
    when (this) {
        AudienceUserFilterDateTimeAttributeOperator.IS_EARLIER_THAN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterDateTimeAttributeOperator.IS_EARLIER_THAN
        AudienceUserFilterDateTimeAttributeOperator.IS_LATER_THAN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterDateTimeAttributeOperator.IS_LATER_THAN
        AudienceUserFilterDateTimeAttributeOperator.IS_ON_THE_DATE -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterDateTimeAttributeOperator.IS_ON_THE_DATE
        AudienceUserFilterDateTimeAttributeOperator.IS_BETWEEN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterDateTimeAttributeOperator.IS_BETWEEN
        AudienceUserFilterDateTimeAttributeOperator.IS_NOT_BETWEEN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterDateTimeAttributeOperator.IS_NOT_BETWEEN
    }

/**
 * Time-interval filters offer only greater-than and less-than, so there are no equality or range
 * operators to map.
 */
internal fun AudienceUserFilterTimeIntervalAttributeOperator.toCoreOperator(): com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator =
    when (this) {
        AudienceUserFilterTimeIntervalAttributeOperator.IS_GREATER_THAN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator.IS_GREATER_THAN
        AudienceUserFilterTimeIntervalAttributeOperator.IS_LESS_THAN -> com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator.IS_LESS_THAN
    }
