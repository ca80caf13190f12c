/*
 * Builds the header binding data for a question from its resolved texts. The question label text
 * fills questionNumber and the showQuestionLabel flag sets isVisible. The optional point image is
 * wrapped in SurveyPointImageBindingData even when it is null.
 */
package com.talsano.surveys.presentation.page

import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.presentation.widget.SurveyPointImageBindingData

internal fun QuestionHeaderBindingData.Factory.create(
    resolvedTexts: ResolvedQuestionTexts,
    showQuestionLabel: Boolean,
    pointImage: SurveyPointImage?,
): QuestionHeaderBindingData {
    return QuestionHeaderBindingData(
        introduction = resolvedTexts.introduction,
        title = resolvedTexts.title,
        questionNumber = resolvedTexts.questionLabel,
        isVisible = showQuestionLabel,
        image = SurveyPointImageBindingData(pointImage),
    )
}
