/*
 * Keeps delayed events, one per trigger and survey that match an event, plus a single coroutine
 * job that wakes at each remaining delay to call onDelayElapsed. setupDelayTriggers must run
 * before scheduleDelayFor, because events are created only from the triggers it stored. Every
 * schedule, trigger change or clear cancels the previous job. Survey code then reads pending
 * events per survey and prunes the elapsed ones.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.utils.TimestampProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class EventDelayTargetingImpl(
    private val timestampProvider: TimestampProvider,
    private val logger: SdkLogger,
    mainDispatcher: CoroutineDispatcher
) : EventDelayTargeting {

    /**
     * Delays wait on the main dispatcher, so onDelayElapsed also runs there.
     */
    private val coroutineScope = CoroutineScope(mainDispatcher)
    private var delayJob: Job? = null

    private var delayTriggers: List<EventDelayTrigger> = emptyList()
    private var delayedEvents: List<DelayedEvent> = emptyList()

    override var onDelayElapsed: () -> Unit = { }

    override fun provideDelayedEventsForSurvey(surveyId: String): List<ActiveEvent> =
        delayedEvents
            .filter { it.surveyId == surveyId }
            .map { it.activeEvent }

    override fun removeOutdatedEvents(exceptSurveyIds: Set<String>) {
        removeOutdatedEventsWhere { surveyId -> surveyId !in exceptSurveyIds }
    }

    override fun removeOutdatedEventsOf(surveyIds: Set<String>) {
        removeOutdatedEventsWhere { surveyId -> surveyId in surveyIds }
    }

    private fun removeOutdatedEventsWhere(isRemovable: (String) -> Boolean) {
        val currentTimeMs = timestampProvider.currentTimeMillis()
        delayedEvents = delayedEvents.filter {
            // An event is dropped only if its delay has run out and its survey matches the
            // predicate, so pending events survive either prune.
            !it.isElapsed(currentTimeMs) || !isRemovable(it.surveyId)
        }
    }

    override fun setupDelayTriggers(triggers: List<EventDelayTrigger>) {
        // Triggers are compared as sets, so reordering or duplicates do not reset anything; a real
        // change cancels the job and discards every delayed event.
        if (delayTriggers.toSet() == triggers.toSet()) return

        delayJob?.cancel()
        delayTriggers = triggers
        delayedEvents = emptyList()
    }

    override fun scheduleDelayFor(activeEvent: ActiveEvent) {
        delayJob?.cancel()
        // Existing events with the same name take the new history, then one event per matching
        // trigger is appended; the job is rebuilt from all events, so earlier unfinished delays
        // still fire.
        delayedEvents = delayedEvents.withUpdatedHistoryOf(activeEvent) + createDelayedEventsFor(activeEvent)
        val allRemainingDelays = getAllRemainingDelaysFor(delayedEvents)
        delayJob = coroutineScope.launch {
            scheduleDelays(allRemainingDelays)
        }
    }

    override fun clear() {
        delayJob?.cancel()
        delayTriggers = emptyList()
        delayedEvents = emptyList()
    }

    private fun createDelayedEventsFor(activeEvent: ActiveEvent): List<DelayedEvent> =
        delayTriggers
            .filter { it.eventName == activeEvent.name }
            .map { DelayedEvent(activeEvent, it.surveyId, it.delayMs) }

    private fun getAllRemainingDelaysFor(events: List<DelayedEvent>): Set<Long> =
        events.fold(mutableSetOf()) { delays, event ->
            val currentMs = timestampProvider.currentTimeMillis()
            // Example: an event invoked 400 ms ago whose trigger expects 1000 ms leaves 600 ms.
            val activeEventElapsedMs = currentMs - event.activeEvent.invokeTimeMs
            val delayLeftMs = event.expectedDelayMs - activeEventElapsedMs
            // Delays already run out are skipped, and equal remaining delays merge into one
            // wake-up because they are collected into a set.
            if (delayLeftMs > 0) {
                delays.add(delayLeftMs)
            }
            delays
        }

    // Waits through the delays in ascending order and notifies after each one.
    private suspend fun scheduleDelays(delays: Set<Long>) {
        var elapsedMs = 0L
        delays.sorted().forEach { totalMs ->
            val realDelay = totalMs - elapsedMs
            logger.info("Targeting", "Scheduling event delay: $realDelay ms")
            delay(realDelay)
            logger.info("Targeting", "Event delay elapsed")
            onDelayElapsed.invoke()
            elapsedMs += realDelay
        }
    }

    /**
     * Matches by event name only, so every delayed copy of that event, across all surveys, takes
     * the new history.
     */
    private fun List<DelayedEvent>.withUpdatedHistoryOf(activeEvent: ActiveEvent) =
        this.map { event ->
            if (event.activeEvent.name == activeEvent.name) {
                event.copy(
                    activeEvent = event.activeEvent.copy(history = activeEvent.history)
                )
            } else event
        }
}
