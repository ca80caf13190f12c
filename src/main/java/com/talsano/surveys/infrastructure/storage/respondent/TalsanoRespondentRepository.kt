/*
 * Stores each respondent event locally, then queues a task that sends it through RespondentApi
 * according to its type. A sent event is removed from the store. A failed one is removed only when
 * it is an HTTP error that canRetry rejects; otherwise it stays stored and the task returns false.
 * The scheduler runs only while the network is available and the app is in the foreground, and
 * this is re-checked on every app-state change. init wires this up and queues events stored
 * earlier, and every store access is synchronized on the store object.
 */
package com.talsano.surveys.infrastructure.storage.respondent

import com.talsano.surveys.core.queue.QueueTask
import com.talsano.surveys.core.queue.TaskScheduler
import com.talsano.surveys.entities.models.RespondentEvent
import com.talsano.surveys.entities.models.RespondentEvent.QuestionAnswered
import com.talsano.surveys.entities.models.RespondentEvent.SurveySeen
import com.talsano.surveys.helpers.Logger
import com.talsano.surveys.infrastructure.network.HttpException
import com.talsano.surveys.infrastructure.network.canRetry
import com.talsano.surveys.infrastructure.network.toRequestBody
import com.talsano.surveys.infrastructure.network.RespondentApi
import com.talsano.surveys.utils.AppState
import com.talsano.surveys.utils.AppStateProvider

internal class TalsanoRespondentRepository(
    private val respondentApi: RespondentApi,
    private val respondentStore: RespondentStore,
    private val taskScheduler: TaskScheduler,
    private val appStateProvider: AppStateProvider,
    private val logger: Logger
) : RespondentRepository {

    /**
     * The task's result is the Boolean from safelySend, where true means the event is no longer in
     * the store.
     */
    private fun toRespondentTask(respondentEvent: RespondentEvent) = object : QueueTask {
        override suspend fun run() = safelySend(respondentEvent)
    }

    /**
     * Returns true when the event was sent or dropped as non-retryable, and returns false when it
     * remains stored.
     */
    private fun safelySend(respondentEvent: RespondentEvent): Boolean {
        return try {
            when (respondentEvent) {
                is SurveySeen -> sendSeenEvent(respondentEvent)
                is QuestionAnswered -> sendAnsweredEvent(respondentEvent)
            }
            // This line is reached only if the API call did not throw, so a failed send never
            // removes the event here.
            onSendSuccess(respondentEvent)
            true
        } catch (exception: Exception) {
            onSendFailure(respondentEvent, exception)
        }
    }

    private fun onSendSuccess(respondentEvent: RespondentEvent) {
        synchronized(respondentStore) { respondentStore.removeRespondentEvent(respondentEvent)  }
    }

    private fun onSendFailure(respondentEvent: RespondentEvent, exception: Exception): Boolean {
        logger.logException("Failed to synchronize ${respondentEvent.javaClass.simpleName} event", exception)
        // Non-HTTP exceptions always leave the event stored. An HttpException removes it only when
        // canRetry returns false, for example a rejected request that will not succeed on retry.
        return if (exception.shouldNotRetry()) {
            synchronized(respondentStore) { respondentStore.removeRespondentEvent(respondentEvent) }
            true
        } else {
            false
        }
    }

    private fun Exception.shouldNotRetry(): Boolean {
        return when (this) {
            is HttpException -> !canRetry()
            else -> false
        }
    }

    private fun sendAnsweredEvent(
        respondentEvent: QuestionAnswered
    ) {
        respondentApi.sendQuestionAnswered(respondentEvent.surveyId, respondentEvent.toRequestBody())
        logger.log("Answer has been synchronized.")
    }

    private fun sendSeenEvent(seen: SurveySeen) {
        respondentApi.sendSurveySeen(seen.surveyId, seen.toRequestBody())
        logger.log("Seen status of survey ${seen.surveyId} has been synchronized.")
    }

    /**
     * Both flags must hold, so a live network with the app in the background still yields false.
     */
    private fun canSynchronizeEvents(): Boolean {
        val appState = appStateProvider.currentState
        return appState.isNetworkAvailable && appState.isInForeground
    }

    override fun init() {
        taskScheduler.setOnLogMessage(logger::log)
        // Sets the current state once before subscribing, so the scheduler is correct even if no
        // change is ever emitted.
        taskScheduler.setEnabled(canSynchronizeEvents())
        appStateProvider.observeAppStateChanges().addObserver {
            taskScheduler.setEnabled(canSynchronizeEvents())
        }
        // Queues events persisted earlier, including those still stored after a failed send.
        syncCachedEvents()
    }

    override fun clear() {
        // Drops queued tasks as well as stored events, so neither keeps events the other has
        // discarded.
        taskScheduler.clear()
        synchronized(respondentStore) { respondentStore.apply { clearRespondentEvents() } }
    }

    private fun syncCachedEvents() {
        // Only the load runs under the store lock; scheduling happens after the lock is released.
        val storedEvents = synchronized(respondentStore) {
            respondentStore.loadRespondentEvents()
        }
        taskScheduler.schedule(storedEvents.map { toRespondentTask(it) })
    }

    override fun addRespondentEvent(event: RespondentEvent) {
        // Saves before scheduling, so the event is already stored when its task runs and may
        // remove it.
        synchronized(respondentStore) { respondentStore.saveRespondentEvent(event) }
        taskScheduler.schedule(toRespondentTask(event))
    }
}
