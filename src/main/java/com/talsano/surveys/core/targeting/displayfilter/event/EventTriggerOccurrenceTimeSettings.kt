/*
 * Groups an optional millisecond period, date strings and the operator applied to them.
 */
package com.talsano.surveys.core.targeting.displayfilter.event

data class EventTriggerOccurrenceTimeSettings(
    val periodMs: Long?,
    val dates: List<String>,
    val operator: EventTriggerOccurrenceTimeOperator
)
