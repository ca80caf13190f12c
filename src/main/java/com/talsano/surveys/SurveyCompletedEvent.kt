/*
 * Carries the id of a completed survey to onSurveyCompleted listeners.
 */
package com.talsano.surveys

data class SurveyCompletedEvent(val surveyId: String)
