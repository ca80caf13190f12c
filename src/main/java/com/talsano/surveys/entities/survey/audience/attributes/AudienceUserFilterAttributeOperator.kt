package com.talsano.surveys.entities.survey.audience.attributes

/**
 * Marker of the network attribute operator enums; toCoreOperator() (UserFilterAttributeOperators.kt)
 * maps each to its core twin.
 */
interface AudienceUserFilterAttributeOperator
