/*
 * Conditions a multiple-choice branch rule checks against its values list, decoded from the
 * snake_case JSON names shown on each constant.
 */
package com.talsano.surveys.entities.survey.surveyLogic.multiple

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SurveyLogicMultipleCondition {
    @SerialName("is_exactly")
    IS_EXACTLY,

    @SerialName("includes_all")
    INCLUDES_ALL,

    @SerialName("includes_any")
    INCLUDES_ANY,

    @SerialName("does_not_include_any")
    DOES_NOT_INCLUDE_ANY,

    @SerialName("has_any_value")
    HAS_ANY_VALUE
}
