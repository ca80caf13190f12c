/*
 * Delivers survey events to the host's listener on the main thread. Each public method builds an
 * event and passes a call to dispatch, which runs the call at once when already on the main looper
 * and otherwise posts it to mainHandler. With no listener set, events are dropped, not kept for
 * later.
 */
package com.talsano.surveys

import android.os.Handler
import android.os.Looper
import com.talsano.surveys.answers.TalsanoAnswerFactory

/**
 * Hands the survey events to the host's [TalsanoEventListener], always on the main thread.
 */
internal class EventManager(
    private val mainHandler: Handler = Handler(Looper.getMainLooper()),
) {
    /**
     * Volatile so that a listener set on one thread is seen by dispatch running on another.
     */
    @Volatile
    var listener: TalsanoEventListener? = null

    fun surveyDisplayed(surveyId: String) = dispatch { it.onSurveyDisplayed(SurveyDisplayedEvent(surveyId)) }

    fun surveyClosed(surveyId: String) = dispatch { it.onSurveyClosed(SurveyClosedEvent(surveyId)) }

    fun surveyCompleted(surveyId: String) = dispatch { it.onSurveyCompleted(SurveyCompletedEvent(surveyId)) }

    /**
     * Points answered with no answers (an empty list) are not reported.
     */
    fun questionAnswered(answerDetails: AnswerDetails) {
        val answers = answerDetails.action.answers
        if (answers.isEmpty()) return
        val answer = TalsanoAnswerFactory.createTalsanoAnswer(answerDetails.surveyPoint, answers, includeInputFields = true)
        val event = QuestionAnsweredEvent(answerDetails.survey.id, answerDetails.surveyPoint.id, answer)
        dispatch { it.onQuestionAnswered(event) }
    }

    private fun dispatch(call: (TalsanoEventListener) -> Unit) {
        // The listener is read once, here. A posted call therefore reaches the listener that was
        // set at dispatch time, even if it is replaced before the post runs.
        val current = listener ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call(current)
        } else {
            mainHandler.post { call(current) }
        }
    }
}
