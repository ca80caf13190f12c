/*
 * Adapts a call-to-action survey point to the QuestionViewModel contract used by pages. The answer
 * type is parsed once at construction and the validation state is fixed there too. The callbacks
 * are plain settable slots that this class never invokes itself. The answer always reports
 * ctaSuccess as true, and header binding data is built from the already resolved texts and the
 * point's image.
 */
package com.talsano.surveys.presentation.cta

import android.os.Bundle
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.cta.micro.MicroSurveyPointCtaContentView
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

internal class CtaQuestionViewModel(
    override val surveyPoint: SurveyCtaSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
) : QuestionViewModel {

    override val pointId: Long = surveyPoint.id

    /**
     * Construction throws IllegalStateException when SurveyAnswerType.fromString does not
     * recognise the point's answerType string.
     */
    override val answerType: SurveyAnswerType =
        SurveyAnswerType.fromString(surveyPoint.answerType)
            ?: error("CTA survey point has an unsupported answer type: ${surveyPoint.answerType}")

    override val validationState = QuestionValidationState(true, false)

    override var onValidationChanged: (() -> Unit)? = null
    override var onAutoSubmitRequested: (() -> Unit)? = null

    /**
     * Every read builds a new list holding one fresh SurveyAnswer, with ctaSuccess set to true.
     */
    override val answer: List<SurveyAnswer> get() = listOf(SurveyAnswer().apply { ctaSuccess = true })

    fun getBindingData(): MicroSurveyPointCtaContentView.BindingData =
        MicroSurveyPointCtaContentView.BindingData(
            QuestionHeaderBindingData.Factory.create(
                resolvedTexts,
                false,
                surveyPoint.surveyPointImage,
            ),
        )

    /**
     * Returns an empty Bundle because this model holds no user input to restore.
     */
    override fun toSavedState(): Bundle = Bundle()
}
