/*
 * Lists the conditions a file-upload logic rule can test, each mapped to the lowercase name used
 * in serialized data.
 */
package com.talsano.surveys.entities.survey.surveyLogic.fileUpload

import kotlinx.serialization.SerialName

enum class SurveyLogicFileUploadCondition

{
    @SerialName("question_is_answered")
    QUESTION_IS_ANSWERED,

    @SerialName("question_is_not_answered")
    QUESTION_IS_NOT_ANSWERED,

    @SerialName("has_any_value")
    HAS_ANY_VALUE
}
