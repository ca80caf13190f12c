/*
 * Looks up and saves one SurveyChanceResult per survey id; the lookup may return null.
 */
package com.talsano.surveys.core.providers

import com.talsano.surveys.core.targeting.SurveyChanceResult

internal interface SurveyChanceStore {
    fun findChanceResult(surveyId: String): SurveyChanceResult?
    fun saveChanceResult(surveyId: String, result: SurveyChanceResult)
}
