package com.talsano.surveys

import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.presentation.base.SurveyAnswerAction

/**
 * One submitted question, handed from the survey screen to the display engine.
 */
data class AnswerDetails(
    val action: SurveyAnswerAction,
    val surveyPoint: SurveyPoint,
    val survey: Survey,
    val currentLanguageCode: String?,
    val disclaimerAccepted: Boolean?,
)
