/*
 * Conditions a matrix logic rule can test, serialized by lowercase names such as is_between for
 * IS_BETWEEN.
 */
package com.talsano.surveys.entities.survey.surveyLogic.matrix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SurveyLogicMatrixCondition {
    @SerialName("is")
    IS,

    @SerialName("is_not")
    IS_NOT,

    @SerialName("is_between")
    IS_BETWEEN,

    @SerialName("has_any_value")
    HAS_ANY_VALUE
}
