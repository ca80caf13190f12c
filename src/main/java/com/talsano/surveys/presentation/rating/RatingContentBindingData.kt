/*
 * Groups what a rating content view needs to render: the survey point, the header's binding data
 * and the comment field hint.
 */
package com.talsano.surveys.presentation.rating

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

internal data class RatingContentBindingData(
    val surveyPoint: SurveyQuestionSurveyPoint,
    val questionHeaderBindingData: QuestionHeaderBindingData,
    val commentHint: String,
)
