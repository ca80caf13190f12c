/*
 * Conditions a single-choice branch rule checks, decoded from the snake_case JSON names on each
 * constant.
 */
package com.talsano.surveys.entities.survey.surveyLogic.single

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SurveyLogicSingleCondition {
    @SerialName("is")
    IS,

    @SerialName("is_not")
    IS_NOT,

    @SerialName("has_any_value")
    HAS_ANY_VALUE
}
