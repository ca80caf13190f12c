/*
 * Carries the id of a displayed survey to onSurveyDisplayed listeners.
 */
package com.talsano.surveys

data class SurveyDisplayedEvent(val surveyId: String)
