/*
 * Builds delay triggers from a display filter's event triggers, and checks whether a delayed
 * event's wait has run out.
 */
@file:JvmName("EventDelayTargetingKt")

package com.talsano.surveys.targeting

import com.talsano.surveys.targeting.displayfilter.EventDisplayFilter

internal fun EventDisplayFilter.createEventDelayTriggers() = this
    .eventTriggers
    .filter { it.settings.delay != null }
    .map { EventDelayTrigger(it.name, surveyId, it.settings.delay!!) }

internal fun DelayedEvent.isElapsed(currentTimeMs: Long): Boolean {
    val activeEventElapsedMs = currentTimeMs - this.activeEvent.invokeTimeMs
    val delayLeftMs = this.expectedDelayMs - activeEventElapsedMs
    // Zero time left counts as elapsed.
    return delayLeftMs <= 0
}
