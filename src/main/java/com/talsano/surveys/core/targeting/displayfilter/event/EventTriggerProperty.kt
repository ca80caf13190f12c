/*
 * Pairs a property name and string value with the operator used to compare them.
 */
package com.talsano.surveys.core.targeting.displayfilter.event

data class EventTriggerProperty(
    val name: String,
    val value: String,
    val propertyOperator: EventTriggerPropertyOperator
)
