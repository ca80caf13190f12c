/*
 * Persists respondent events and delivers them through a task scheduler that is enabled only while
 * the app is in the foreground with network access. Each event is saved to the event store, then
 * wrapped as a queue task that sends it through the respondent API. The task removes the event on
 * success or on an HTTP error that cannot be retried. init must run first: it wires logging and
 * the app-state observer, then schedules events already in the store.
 */
package com.talsano.surveys.respondent

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.queue.QueueTask
import com.talsano.surveys.core.queue.TaskScheduler
import com.talsano.surveys.entities.models.RespondentEvent
import com.talsano.surveys.infrastructure.network.HttpException
import com.talsano.surveys.infrastructure.network.RespondentApi
import com.talsano.surveys.infrastructure.network.canRetry
import com.talsano.surveys.infrastructure.network.toRequestBody
import com.talsano.surveys.respondent.api.toRequestBody
import com.talsano.surveys.utils.AppState
import com.talsano.surveys.utils.AppStateProvider

internal class TalsanoRespondentRepository(
    private val respondentApi: RespondentApi,
    private val respondentEventStore: RespondentEventStore,
    private val taskScheduler: TaskScheduler,
    private val appStateProvider: AppStateProvider,
    private val logger: SdkLogger
) : RespondentRepository {

    override fun init() {
        taskScheduler.onLogMessage = { message -> logger.info("Respondent", message) }
        // Sets the initial enabled flag; the observer keeps it in step with later app state
        // changes.
        taskScheduler.isEnabled = canSynchronizeEvents()
        val appStateObserver: (AppState) -> Unit = { taskScheduler.isEnabled = canSynchronizeEvents() }
        appStateProvider.observeAppStateChanges().addObserver(appStateObserver)

        syncCachedEvents()
    }

    private fun canSynchronizeEvents(): Boolean {
        val currentState = appStateProvider.currentState
        return currentState.isNetworkAvailable && currentState.isInForeground
    }

    /**
     * Returns true when the event is finished with, dropping it from the store; other failures
     * return false and leave it stored.
     */
    private fun onSendFailure(event: RespondentEvent, exception: Exception): Boolean {
        val eventName = event::class.java.simpleName
        logger.error("Respondent", "Failed to synchronize $eventName event", exception)

        return if (exception.shouldNeverTryAgain()) {
            removeEvent(event)
            true
        } else {
            false
        }
    }

    private fun onSendSuccess(event: RespondentEvent) {
        removeEvent(event)
    }

    private fun removeEvent(event: RespondentEvent) {
        withStoreLock {
            respondentEventStore.removeRespondentEvent(event)
        }
    }

    override fun addRespondentEvent(event: RespondentEvent) {
        saveEvent(event)
        // Saving before scheduling keeps the event in the store, so a later init reloads it if
        // sending never completes.
        taskScheduler.schedule(event.toTask())
    }

    private fun saveEvent(event: RespondentEvent) {
        withStoreLock {
            respondentEventStore.saveRespondentEvent(event)
        }
    }

    override fun clear() {
        taskScheduler.clear()
        withStoreLock {
            respondentEventStore.clearRespondentEvents()
        }
    }

    private fun sendAnsweredEvent(event: RespondentEvent.QuestionAnswered) {
        respondentApi.sendQuestionAnswered(event.surveyId, event.toRequestBody())
        logger.info("Respondent", "Answer has been synchronized.")
    }

    /**
     * Returns true after success, otherwise the result of onSendFailure; an exception thrown while
     * removing the event also goes there.
     */
    private fun sendEvent(event: RespondentEvent): Boolean {
        return try {
            when (event) {
                is RespondentEvent.SurveySeen -> sendSeenEvent(event)
                is RespondentEvent.QuestionAnswered -> sendAnsweredEvent(event)
            }
            onSendSuccess(event)
            true
        } catch (e: Exception) {
            onSendFailure(event, e)
        }
    }

    private fun sendSeenEvent(event: RespondentEvent.SurveySeen) {
        respondentApi.sendSurveySeen(event.surveyId, event.toRequestBody())
        logger.info("Respondent", "Seen status of survey ${event.surveyId} has been synchronized.")
    }

    /**
     * Only an HttpException whose canRetry is false counts as permanent; other exceptions keep the
     * event.
     */
    private fun Exception.shouldNeverTryAgain(): Boolean =
            this is HttpException && !canRetry()

    // Cached events are loaded under the store lock, then scheduled
    private fun syncCachedEvents() {
        val cachedEvents: List<QueueTask> = withStoreLock {
            respondentEventStore.loadRespondentEvents()
        }.map { it.toTask() }

        taskScheduler.schedule(cachedEvents)
    }

    private fun RespondentEvent.toTask(): QueueTask {
        // Captures the receiver so run sends the event, not the anonymous QueueTask.
        val thisTask = this
        return object : QueueTask {
            override suspend fun run(): Boolean = sendEvent(thisTask)

        }
    }

    /**
     * Locks on the store instance itself, so this repository's reads and writes to it never
     * overlap.
     */
    private fun <T> withStoreLock(block: () -> T): T = synchronized(respondentEventStore) { block() }
}
