/*
 * Extends the read-only provider with a mode switch and the writes that fill, reset and mark the
 * cached backend results.
 */
package com.talsano.surveys.core.targeting.backend

import com.talsano.surveys.core.targeting.TargetingMode

interface BackendTargetingResultStore : BackendTargetingResultProvider {
    var targetingMode: TargetingMode

    fun clear()

    fun markSurveyAsDisplayed(surveyId: String)

    fun updateAudienceResults(results: List<CoreBackendTargetingAudienceResult>)

    fun updateSurveyResults(results: List<CoreBackendTargetingSurveyResult>)

    /**
     * Takes candidate ids and returns only those whose cached results need to be fetched again.
     */
    fun getAudiencesToRefresh(audienceIds: List<Long>): List<Long>

    fun getSurveysToRefresh(surveyIds: List<String>): List<String>
}
