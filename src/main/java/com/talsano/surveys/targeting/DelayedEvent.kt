/*
 * Pairs a recorded event with one survey and the delay, in milliseconds, that the survey expects
 * after it.
 */
package com.talsano.surveys.targeting

internal data class DelayedEvent(
    val activeEvent: ActiveEvent,
    val surveyId: String,
    val expectedDelayMs: Long
)
