package com.talsano.surveys.entities.survey.audience.attributes

/**
 * Marker of the network attribute operator enums; toCoreOperator() (UserFilterAttributeOperators.kt)
 * maps the string and time-interval ones to their core twins.
 */
interface AudienceUserFilterAttributeOperator
