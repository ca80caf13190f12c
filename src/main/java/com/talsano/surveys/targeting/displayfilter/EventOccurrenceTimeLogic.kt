/*
 * Checks a trigger's first-occurrence and last-occurrence time rules against an event. Each public
 * function picks a reference time from the event's history, and uses the event's invoke time when
 * there is no history. The shared private check then compares either the time elapsed since that
 * reference or the reference's calendar date against the rule.
 */
package com.talsano.surveys.targeting.displayfilter

import com.talsano.surveys.entities.survey.EventTriggerOccurrenceTimeOperator
import com.talsano.surveys.entities.survey.EventTriggerOccurrenceTimeSettings
import com.talsano.surveys.entities.survey.EventTriggerSettings
import com.talsano.surveys.targeting.ActiveEvent
import com.talsano.surveys.utils.StringDateRange
import com.talsano.surveys.utils.getDateOnlyPart
import com.talsano.surveys.utils.toIsoString
import java.util.Date

fun EventTriggerSettings.isFirstOccurrenceTimeSatisfied(activeEvent: ActiveEvent): Boolean {
    return with(firstOccurrence ?: return true) {
        // Without history the reference equals the invoke time, so the elapsed difference computed
        // below is 0.
        val referenceEventTimeMs = activeEvent.history?.firstOccurrenceMs
            ?: activeEvent.invokeTimeMs
        this.isSatisfiedBy(activeEvent, referenceEventTimeMs)
    }
}

fun EventTriggerSettings.isLastOccurrenceTimeSatisfied(activeEvent: ActiveEvent): Boolean {
    return with(lastOccurrence ?: return true) {
        val referenceEventTimeMs = activeEvent.history?.lastOccurrenceMs
            ?: activeEvent.invokeTimeMs
        this.isSatisfiedBy(activeEvent, referenceEventTimeMs)
    }
}

private fun EventTriggerOccurrenceTimeSettings.isSatisfiedBy(activeEvent: ActiveEvent, referenceEventTimeMs: Long): Boolean {
    val hoursInMs = periodMs
    val dateRange = StringDateRange.fromIsoDates(dates)
    val activeEventDate = Date(referenceEventTimeMs).toIsoString().getDateOnlyPart()
    // This is the elapsed ms from the reference occurrence to the current invocation; e.g. a first
    // occurrence at 1000 and an invocation at 4600 give 3600.
    val diffMs = activeEvent.invokeTimeMs - referenceEventTimeMs

    return when (operator) {
        // Period-based operators fail when no period is set.
        EventTriggerOccurrenceTimeOperator.IS_GREATER_THAN_OR_EQUAL ->
            hoursInMs != null && diffMs >= hoursInMs.toLong()
        EventTriggerOccurrenceTimeOperator.IS_LESS_THAN_OR_EQUAL ->
            hoursInMs != null && diffMs <= hoursInMs.toLong()
        // Date-based operators compare only the date part of the reference time against the range
        // built from dates; a missing date or range makes both fail.
        EventTriggerOccurrenceTimeOperator.IS_BETWEEN -> {
            activeEventDate?.let {
                dateRange?.contains(it)
            } ?: false
        }
        EventTriggerOccurrenceTimeOperator.IS_NOT_BETWEEN -> {
            activeEventDate?.let {
                dateRange?.contains(it)?.not()
            } ?: false
        }
    }
}
