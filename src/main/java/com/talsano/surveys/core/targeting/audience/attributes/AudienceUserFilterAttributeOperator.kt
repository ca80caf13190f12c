package com.talsano.surveys.core.targeting.audience.attributes

/**
 * Marks the operator enums of the attribute rules.
 */
interface AudienceUserFilterAttributeOperator
