/*
 * Adds the write side to the seen check: marking a survey id as seen.
 */
package com.talsano.surveys.core.providers

internal interface SeenSurveysStore : SeenSurveysProvider {
    fun markSurveyAsSeen(surveyId: String)
}
