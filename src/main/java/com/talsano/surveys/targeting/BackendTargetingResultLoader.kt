/*
 * Fetches backend targeting verdicts for the surveys and audiences that the result store reports
 * as needing refresh, then writes the converted verdicts back into that store. The contacts
 * repository is called inside a flow so that retryWhen can repeat the call after retryable HTTP or
 * IO errors, pausing for the backoff delay given for each attempt. Any other error, or a negative
 * delay, ends retrying and propagates to the caller, leaving the store unchanged.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.queue.BackoffStrategy
import com.talsano.surveys.core.queue.JitterBackoffStrategy
import com.talsano.surveys.core.targeting.backend.BackendTargetingResultStore
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.infrastructure.network.HttpException
import com.talsano.surveys.infrastructure.network.canRetry
import com.talsano.surveys.infrastructure.network.contacts.BackendTargetingResult
import com.talsano.surveys.infrastructure.network.contacts.toCoreResult
import com.talsano.surveys.infrastructure.storage.contacts.ContactsRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen

import java.io.IOException

internal class BackendTargetingResultLoader(
    private val backendTargetingResultStore: BackendTargetingResultStore,
    private val contactsRepository: ContactsRepository,
    private val backoffStrategy: BackoffStrategy,
    private val logger: SdkLogger
) {

    suspend fun loadResultsFor(surveys: List<Survey>) {
        val surveysToLoad = backendTargetingResultStore.getSurveysToRefresh(surveys.map { it.id })
        val audiencesToLoad = backendTargetingResultStore.getAudiencesToRefresh(getDistinctAudienceIdsFrom(surveys))
        // Skips the network call entirely when the store reports nothing to refresh, so an empty
        // survey list sends no request.
        if (surveysToLoad.isEmpty() && audiencesToLoad.isEmpty()) return

        logger.info(
            "Targeting", "Loading targeting result for: ${surveysToLoad.size} surveys, ${audiencesToLoad.size} audiences"
        )

        val result = loadTargetingResult(surveysToLoad, audiencesToLoad)
        logResult(result)

        backendTargetingResultStore.updateSurveyResults(result.surveys.map { it.toCoreResult() })
        backendTargetingResultStore.updateAudienceResults(result.audiences.map { it.toCoreResult() })
    }

    /**
     * Several surveys can share an audience, so distinct keeps each id once: audiences [1,2] and
     * [2,3] give [1,2,3].
     */
    private fun getDistinctAudienceIdsFrom(surveys: List<Survey>): List<Long> =
        surveys.flatMap { it.audiences }.map { it.id }.distinct()

    /**
     * retryWhen passes a zero-based attempt index, so the first retry reaches shouldRetry as
     * attempt 1; returning true re-collects the flow and calls the repository again.
     */
    private suspend fun loadTargetingResult(
        surveys: List<String>, audiences: List<Long>
    ): BackendTargetingResult = flow {
        emit(contactsRepository.checkBackendTargeting(surveys, audiences))
    }.retryWhen { cause, attempt ->
        shouldRetry(cause, attempt.toInt() + 1)
    }.first()

    private fun logResult(result: BackendTargetingResult) {
        val surveysLoaded = result.surveys.count { it.canShow }
        val audiencesLoaded = result.audiences.count { it.isSatisfied }
        logger.info("Targeting", "Loaded targeting result: $surveysLoaded approved surveys, $audiencesLoaded approved audiences")
    }

    private suspend fun shouldRetry(cause: Throwable, attempt: Int): Boolean {
        if (!canRetryError(cause)) return false

        val delayMillis = backoffStrategy.getDelayMillis(attempt)
        // A negative delay stops retrying, so first() rethrows the last error to the caller.
        if (delayMillis < 0) return false

        logger.error("Targeting", "Failed to load targeting result. Retry $attempt in $delayMillis ms", cause)
        delay(delayMillis)

        return true
    }

    /**
     * Only these two error kinds are retried; any other exception fails at once.
     */
    private fun canRetryError(error: Throwable) = when (error) {
        is HttpException -> error.canRetry()
        is IOException -> true
        else -> false
    }

    companion object {
        private const val MAX_RETRY_ATTEMPTS = 7

        @JvmStatic
        fun defaultBackoffStrategy(): BackoffStrategy = JitterBackoffStrategy(MAX_RETRY_ATTEMPTS)
    }
}
