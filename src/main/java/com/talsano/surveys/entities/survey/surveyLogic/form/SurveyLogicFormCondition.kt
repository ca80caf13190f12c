/*
 * Conditions checked on form fields, decoded from the snake_case JSON names shown on each
 * constant.
 */
package com.talsano.surveys.entities.survey.surveyLogic.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SurveyLogicFormCondition {
    @SerialName("is_filled_in")
    IS_FILLED_IN,

    @SerialName("is_not_filled_in")
    IS_NOT_FILLED_IN,

    @SerialName("has_any_value")
    HAS_ANY_VALUE
}
