/*
 * Conditions a range branch rule checks, such as IS_BETWEEN, decoded from the snake_case JSON
 * names shown on each constant.
 */
package com.talsano.surveys.entities.survey.surveyLogic.range

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SurveyLogicRangeCondition {
    @SerialName("is")
    IS,

    @SerialName("is_not")
    IS_NOT,

    @SerialName("is_between")
    IS_BETWEEN,

    @SerialName("has_any_value")
    HAS_ANY_VALUE
}
