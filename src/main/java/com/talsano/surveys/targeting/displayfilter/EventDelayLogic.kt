/*
 * Checks whether a trigger's delay has elapsed since the event was invoked; no delay means it
 * passes.
 */
package com.talsano.surveys.targeting.displayfilter

import com.talsano.surveys.entities.survey.EventTriggerSettings
import com.talsano.surveys.targeting.ActiveEvent

fun EventTriggerSettings.isDelaySatisfiedBy(activeEvent: ActiveEvent, currentTimeMs: Long): Boolean {
    return delay?.let { delayMs ->
        val invokedTimeMs = activeEvent.invokeTimeMs
        // E.g. delay 5000, invoked at 1000, now 6000: 5000 - 5000 = 0, so it passes.
        delayMs - (currentTimeMs - invokedTimeMs) <= 0L
    } ?: true
}
