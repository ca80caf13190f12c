/*
 * Compares an event's total occurrences against a trigger's occurrence rule; with no rule the
 * check passes.
 */
package com.talsano.surveys.targeting.displayfilter

import com.talsano.surveys.entities.survey.EventTriggerOccurrenceCountOperator
import com.talsano.surveys.entities.survey.EventTriggerSettings

fun EventTriggerSettings.isOccurrenceCountSatisfied(totalOccurrences: Long): Boolean {
    return occurrences?.let { occurrences ->
        val first = occurrences.value.getOrNull(0) ?: return@let false
        val second = occurrences.value.getOrNull(1)

        when (occurrences.operator) {
            EventTriggerOccurrenceCountOperator.IS_EQUAL -> totalOccurrences == first
            EventTriggerOccurrenceCountOperator.IS_NOT_EQUAL -> totalOccurrences != first
            EventTriggerOccurrenceCountOperator.IS_GREATER_THAN -> totalOccurrences > first
            EventTriggerOccurrenceCountOperator.IS_GREATER_THAN_OR_EQUAL -> totalOccurrences >= first
            EventTriggerOccurrenceCountOperator.IS_LESS_THAN -> totalOccurrences < first
            EventTriggerOccurrenceCountOperator.IS_LESS_THAN_OR_EQUAL -> totalOccurrences <= first
            // Ranges are inclusive and need a second value: with values [2, 4], totals 2, 3 and 4
            // are between. Without a second value, both between operators fail.
            EventTriggerOccurrenceCountOperator.IS_BETWEEN -> second != null && totalOccurrences in first..second
            EventTriggerOccurrenceCountOperator.IS_NOT_BETWEEN -> second != null && totalOccurrences !in first..second
        }
    } ?: true
}
