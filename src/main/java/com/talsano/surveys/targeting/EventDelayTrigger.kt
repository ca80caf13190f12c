/*
 * Rule that a survey waits delayMs after the named event.
 */
package com.talsano.surveys.targeting

internal data class EventDelayTrigger(
    val eventName: String,
    val surveyId: String,
    val delayMs: Long
)
