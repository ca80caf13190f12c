package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.infrastructure.network.fileupload.FileUploadDeclaredFile
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One answer of a survey point as sent in "visit_points"; the question view models fill the
 * fields that their type uses and leave the rest null.
 */
@Serializable
data class SurveyAnswer(
    var answer: String? = null,
    @SerialName("answer_id")
    var answerId: Long? = null,
    @SerialName("question_answer_id")
    var questionAnswerId: Long? = null,
    var content: String? = null,
    var comment: String? = null,
    @SerialName("answer_type")
    var answerType: String? = null,
    @SerialName("matrix_group_name")
    var matrixGroupName: String? = null,
    @SerialName("matrix_column_name")
    var matrixColumnName: String? = null,
    @SerialName("cta_success")
    var ctaSuccess: Boolean? = null,
    var files: List<FileUploadDeclaredFile>? = null,
    @SerialName("follow_up")
    var followUp: List<SurveyAnswerFollowUp>? = null,
)

/**
 * A follow-up question asked after a text answer, with the respondent's reply.
 */
@Serializable
data class SurveyAnswerFollowUp(
    val question: String,
    val answer: String,
)
