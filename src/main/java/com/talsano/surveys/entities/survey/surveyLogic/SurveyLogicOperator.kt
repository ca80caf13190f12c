/*
 * Operator joining logic conditions or groups, decoded from "and" or "or".
 */
package com.talsano.surveys.entities.survey.surveyLogic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SurveyLogicOperator {
    @SerialName("and")
    AND,

    @SerialName("or")
    OR
}
