/*
 * Conditions shared by SurveyPointTextLogic and TextDisplayLogicGroup, decoded from the snake_case
 * JSON names shown on each constant.
 */
package com.talsano.surveys.entities.survey.surveyLogic.text

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SurveyLogicTextCondition {
    @SerialName("answer_contains")
    ANSWER_CONTAINS,

    @SerialName("answer_does_not_contain")
    ANSWER_DOES_NOT_CONTAIN,

    @SerialName("question_is_answered")
    QUESTION_IS_ANSWERED,

    @SerialName("question_is_not_answered")
    QUESTION_IS_NOT_ANSWERED,

    @SerialName("has_any_value")
    HAS_ANY_VALUE
}
