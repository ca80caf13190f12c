/*
 * Matches an event against a trigger's name and property conditions. The property conditions are
 * joined by the trigger's AND or OR relation. Each condition looks up the event's property value
 * by name and applies its operator.
 */
package com.talsano.surveys.targeting.displayfilter

import com.talsano.surveys.entities.survey.EventTrigger
import com.talsano.surveys.entities.survey.EventTriggerProperty
import com.talsano.surveys.entities.survey.EventTriggerPropertyOperator
import com.talsano.surveys.entities.survey.EventTriggerRelation
import com.talsano.surveys.targeting.ActiveEvent

fun EventTrigger.arePropertiesSatisfiedBy(activeEvent: ActiveEvent): Boolean {
    // With no property conditions, any event whose name matches passes.
    if (properties.isEmpty()) return true
    return when (relation) {
        EventTriggerRelation.AND -> properties.all { it.isSatisfiedBy(activeEvent) }
        EventTriggerRelation.OR -> properties.any { it.isSatisfiedBy(activeEvent) }
    }
}

fun EventTrigger.isNameSatisfiedBy(activeEvent: ActiveEvent): Boolean {
    return name == activeEvent.name
}

fun EventTriggerProperty.isSatisfiedBy(activeEvent: ActiveEvent): Boolean {
    return activeEvent.properties[name]
        ?.let { propertyValue ->
            when (propertyOperator) {
                EventTriggerPropertyOperator.IS_EQUAL -> propertyValue == value
                EventTriggerPropertyOperator.IS_NOT_EQUAL -> propertyValue != value
                EventTriggerPropertyOperator.CONTAINS -> propertyValue.contains(value)
                EventTriggerPropertyOperator.DOES_NOT_CONTAIN -> !propertyValue.contains(value)
                // A present property counts as existing only if it is non-blank, so a blank value
                // satisfies DOES_NOT_EXIST instead.
                EventTriggerPropertyOperator.EXISTS -> propertyValue.isNotBlank()
                EventTriggerPropertyOperator.DOES_NOT_EXIST -> propertyValue.isBlank()
                EventTriggerPropertyOperator.ANY -> true
            }
        }
        ?: when (propertyOperator) {
            EventTriggerPropertyOperator.DOES_NOT_EXIST -> true
            else -> false
        }
}
