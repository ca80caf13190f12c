/*
 * Conditions a date question's branch rule can check, decoded from the snake_case JSON names shown
 * on each constant.
 */
package com.talsano.surveys.entities.survey.surveyLogic.date

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SurveyLogicDateCondition {
    @SerialName("question_is_answered")
    QUESTION_IS_ANSWERED,

    @SerialName("question_is_not_answered")
    QUESTION_IS_NOT_ANSWERED,

    @SerialName("has_any_value")
    HAS_ANY_VALUE
}
