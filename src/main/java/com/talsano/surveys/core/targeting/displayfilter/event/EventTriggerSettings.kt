/*
 * Bundles optional delay, occurrence-count and first/last occurrence-time conditions; each
 * defaults to null, so any may be left out.
 */
package com.talsano.surveys.core.targeting.displayfilter.event

data class EventTriggerSettings(
    val delayMs: Long? = null,
    val occurrences: EventTriggerOccurrenceCountSettings? = null,
    val firstOccurrence: EventTriggerOccurrenceTimeSettings? = null,
    val lastOccurrence: EventTriggerOccurrenceTimeSettings? = null
)
