/*
 * Decides whether a survey may be shown based on events. It gathers the current, postponed and
 * delayed events for the survey, and it passes if any event matches any trigger by name,
 * properties and settings. The settings check runs occurrence count, first and last occurrence
 * time, then delay, reading the clock from the timestamp provider. canScheduleDelayFor answers a
 * separate question: whether an event matches a trigger that carries a delay, ignoring the other
 * settings.
 */
package com.talsano.surveys.targeting.displayfilter

import com.talsano.surveys.core.targeting.displayfilter.DisplayFilter
import com.talsano.surveys.core.models.ActiveEventHistory
import com.talsano.surveys.entities.survey.EventTrigger
import com.talsano.surveys.entities.survey.EventTriggerSettings
import com.talsano.surveys.targeting.ActiveEvent
import com.talsano.surveys.core.providers.ActiveEventProvider
import com.talsano.surveys.core.providers.DelayedEventProvider
import com.talsano.surveys.utils.TimestampProvider

internal class EventDisplayFilter(
    val surveyId: String,
    val eventTriggers: List<EventTrigger>,
    private val activeEventProvider: ActiveEventProvider,
    private val delayedEventProvider: DelayedEventProvider,
    private val timestampProvider: TimestampProvider
) : DisplayFilter {
    override fun isSatisfied(): Boolean {
        // A survey with no triggers is not gated by events.
        if (eventTriggers.isEmpty()) {
            return true
        }
        val eventsToValidate = getEventsToValidate()
        // Triggers exist but no event is available, so nothing can match.
        if (eventsToValidate.isEmpty()) {
            return false
        }
        for (activeEvent in eventsToValidate) {
            if (eventTriggers.any { isSatisfiedBy(it, activeEvent) }) {
                return true
            }
        }
        return false
    }

    /**
     * The order is the active event, then the postponed event, then this survey's delayed events;
     * null results from the first two providers are dropped.
     */
    private fun getEventsToValidate(): List<ActiveEvent> =
        listOfNotNull(activeEventProvider.provideActiveEvent()) +
                listOfNotNull(activeEventProvider.providePostponedEvent()) +
                delayedEventProvider.provideDelayedEventsForSurvey(surveyId)

    // The current invocation counts as one more occurrence on top of the history
    private fun ActiveEventHistory?.getTotalOccurrences() = (this?.let { history ->
        history.occurrenceCount
    } ?: 0L) + 1L

    private fun isSatisfiedBy(eventTrigger: EventTrigger, activeEvent: ActiveEvent) =
        eventTrigger.isNameSatisfiedBy(activeEvent) &&
                eventTrigger.arePropertiesSatisfiedBy(activeEvent) &&
                eventTrigger.settings.areSettingsSatisfiedBy(activeEvent)

    /**
     * History holds past occurrences, and the current one is added, so an event with a history
     * count of 2 is checked as occurrence 3.
     */
    private fun EventTriggerSettings.areSettingsSatisfiedBy(activeEvent: ActiveEvent) =
        isOccurrenceCountSatisfied(activeEvent.history.getTotalOccurrences()) &&
                isFirstOccurrenceTimeSatisfied(activeEvent) &&
                isLastOccurrenceTimeSatisfied(activeEvent) &&
                isDelaySatisfiedBy(activeEvent, timestampProvider.currentTimeMillis())

    fun canScheduleDelayFor(activeEvent: ActiveEvent): Boolean {
        return eventTriggers.any {
            it.settings.delay != null && it.isNameSatisfiedBy(activeEvent) && it.arePropertiesSatisfiedBy(activeEvent)
        }
    }
}
