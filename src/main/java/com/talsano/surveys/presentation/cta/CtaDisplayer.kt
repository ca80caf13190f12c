/*
 * Connects a CTA survey point to the display engine. The design factory supplies the content
 * fragment. The first collected answer is paired with the CTA point's own next-point id and point
 * id to form the answer action. The display configuration always asks for the continue button.
 */
package com.talsano.surveys.presentation.cta

import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.ContentFragment
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

/**
 * Manages CTA survey point.
 */
internal class CtaDisplayer(
    surveyPoint: SurveyCtaSurveyPoint,
    displayEngine: DisplayEngine,
) : SurveyPointDisplayer(surveyPoint, displayEngine) {

    /**
     * The fragment comes entirely from the design factory; this displayer adds no arguments of its
     * own.
     */
    override fun prepareContentFragment(): ContentFragment<*> = designFactory.createCtaContentFragment()

    override fun resolveAnswerAction(answers: MutableList<SurveyAnswer>): SurveyAnswerAction {
        // first() throws NoSuchElementException on an empty list, so at least one answer must be
        // passed in; any answers after the first are ignored.
        val answer = answers.first()
        // The next point id is read from the CTA point, not derived from the answer content, so
        // every answer leads to the same next point.
        return SurveyAnswerAction(
            answer,
            (surveyPoint as SurveyCtaSurveyPoint).nextSurveyPointIdDependentFromAnswerType,
            (surveyPoint as SurveyCtaSurveyPoint).id
        )
    }

    override fun getDisplayConfiguration(): DisplayConfiguration = DisplayConfiguration(shouldShowContinueButton = true)
}
