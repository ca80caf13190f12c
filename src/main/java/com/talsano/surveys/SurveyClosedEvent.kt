/*
 * Carries the id of a closed survey to onSurveyClosed listeners.
 */
package com.talsano.surveys

data class SurveyClosedEvent(val surveyId: String)
