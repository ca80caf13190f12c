/*
 * Keeps backend targeting results in memory, keyed by audience id and survey id, along with the
 * set of surveys already shown. A caller asks the refresh methods which ids have no result or are
 * within 30 seconds of expiry, fetches those, and hands them to the update methods, which merge
 * them over earlier entries. While targetingMode is LOCAL both satisfaction checks pass
 * everything. Otherwise they need a stored, successful, unexpired result, and a survey must also
 * not be displayed since its last update. Every write builds a new map or set and assigns it,
 * instead of mutating the old one.
 */
package com.talsano.surveys.core.targeting.backend

import com.talsano.surveys.core.providers.TimestampProvider
import com.talsano.surveys.core.targeting.TargetingMode

class TalsanoBackendTargetingResultStore(private val timestampProvider: TimestampProvider) :
    BackendTargetingResultStore {

    companion object {
        const val REFRESH_THRESHOLD_MS = 30_000L // 30 seconds
    }

    override var targetingMode: TargetingMode = TargetingMode.LOCAL

    private var surveyResults: Map<String, CoreBackendTargetingSurveyResult> = emptyMap()
    private var audienceResults: Map<Long, CoreBackendTargetingAudienceResult> = emptyMap()
    private var displayedSurveys: Set<String> = emptySet()

    private fun currentTimeMillis(): Long = timestampProvider.currentTimeMillis()

    override fun clear() {
        surveyResults = emptyMap()
        audienceResults = emptyMap()
        displayedSurveys = emptySet()
    }

    override fun getAudiencesToRefresh(audienceIds: List<Long>): List<Long> {
        return audienceIds.filter { id ->
            val result = audienceResults[id]
            // A missing entry, or one ending within the threshold, is returned. For example,
            // cacheUntilMs 100_000 at time 75_000 gives 105_000 >= 100_000, so it is refetched
            // before it actually expires.
            result == null || result.shouldRefresh(currentTimeMillis(), REFRESH_THRESHOLD_MS)
        }
    }

    override fun getSurveysToRefresh(surveyIds: List<String>): List<String> {
        return surveyIds.filter { id ->
            val result = surveyResults[id]
            result == null || result.shouldRefresh(currentTimeMillis(), REFRESH_THRESHOLD_MS)
        }
    }

    override fun isAudienceSatisfied(audienceId: Long): Boolean {
        // results are not evaluated in LOCAL targeting mode
        if (targetingMode == TargetingMode.LOCAL) {
            return true
        }
        // In backend mode, an id with no stored result is not satisfied.
        val result = audienceResults[audienceId] ?: return false
        return result.isSuccess && !result.isExpired(currentTimeMillis())
    }

    override fun isFrequencySatisfied(surveyId: String): Boolean {
        // results are not evaluated in LOCAL targeting mode
        if (targetingMode == TargetingMode.LOCAL) {
            return true
        }
        val result = surveyResults[surveyId] ?: return false
        return result.isSuccess && !result.isExpired(currentTimeMillis()) && !displayedSurveys.contains(surveyId)
    }

    override fun markSurveyAsDisplayed(surveyId: String) {
        displayedSurveys = displayedSurveys + surveyId
    }

    override fun updateAudienceResults(results: List<CoreBackendTargetingAudienceResult>) {
        // On duplicate ids the right-hand map wins, so new results replace old ones, and within
        // one list the last entry for an id wins.
        audienceResults = audienceResults + results.associateBy { it.id }
    }

    override fun updateSurveyResults(results: List<CoreBackendTargetingSurveyResult>) {
        surveyResults = surveyResults + results.associateBy { it.id }

        // fresh results reset the displayed state of their surveys
        val surveyIds = results.map { it.id }.toSet()
        displayedSurveys = displayedSurveys - surveyIds
    }
}
