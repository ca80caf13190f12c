package com.talsano.surveys

/**
 * Each callback is a no-op by default, so subclasses override only the events they need.
 */
open class TalsanoEventListener {
    open fun onSurveyDisplayed(event: SurveyDisplayedEvent) {
        // To be override
    }

    open fun onSurveyClosed(event: SurveyClosedEvent) {
        // To be override
    }

    open fun onSurveyCompleted(event: SurveyCompletedEvent) {
        // To be override
    }

    open fun onQuestionAnswered(event: QuestionAnsweredEvent) {
        // To be override
    }
}
