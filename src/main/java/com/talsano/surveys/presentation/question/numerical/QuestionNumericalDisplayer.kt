/*
 * Shows a numerical rating question with the close button visible and turns its single answer into
 * a navigation action. The design factory builds the content fragment. The next survey point is
 * chosen by passing the answer's questionAnswerId, together with the logic from the question's
 * numerical settings, to the survey logic.
 */
package com.talsano.surveys.presentation.question.numerical

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

internal class QuestionNumericalDisplayer(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointDisplayer(surveyPoint, displayEngine) {

    /**
     * This casts both the point and its settings. A point that is not a SurveyQuestionSurveyPoint
     * with SurveyPointNumericalSettings throws ClassCastException. Null logic is replaced by an
     * empty value.
     */
    private fun resolveNextSurveyPointId(answerId: Long?): Long? =
        displayEngine.getSurveyLogic().getRangeQuestionNextPointId(
            answerId,
            ((surveyPoint as SurveyQuestionSurveyPoint).settings as SurveyPointNumericalSettings).logic.orEmpty()
        )

    override fun getDisplayConfiguration() = DisplayConfiguration(isCloseButtonVisible = true)

    override fun prepareContentFragment() = designFactory.createNumericalContentFragment(
        surveyPoint as SurveyQuestionSurveyPoint,
        surveyMessages
    )

    override fun resolveAnswerAction(answers: List<SurveyAnswer>): SurveyAnswerAction {
        // An empty list or a list with more than one item throws IllegalArgumentException. The
        // single answer's questionAnswerId may be null, and resolveNextSurveyPointId accepts that.
        require(answers.size == 1) {
            "The answers list must contain exactly one item, even if it's an empty answer."
        }
        val answer = answers.first()
        return SurveyAnswerAction(
            answer = answer,
            destinationNodeId = resolveNextSurveyPointId(answer.questionAnswerId),
            currentNodeId = (surveyPoint as SurveyQuestionSurveyPoint).id
        )
    }
}
