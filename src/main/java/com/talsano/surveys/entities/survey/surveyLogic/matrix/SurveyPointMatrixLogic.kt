/*
 * Branch rule of a matrix question, built from groups over column and row ids. Row ids come from
 * "answer_ids", while MatrixDisplayLogicGroup reads "answer_id".
 */
package com.talsano.surveys.entities.survey.surveyLogic.matrix

import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * orderNumber and goTo have no defaults, so decoding fails without them; both operators default to
 * null rather than OR.
 */
@Parcelize
@Serializable
data class SurveyPointMatrixLogic(
    @SerialName("order_number")
    val orderNumber: Int,
    @SerialName("go_to")
    val goTo: Long,
    val groups: List<SurveyLogicMatrixGroup> = emptyList(),
    @SerialName("group_operator")
    val groupOperator: SurveyLogicOperator? = null,
) : Parcelable

/**
 * [values] are column ids, [answerIds] the rows they are checked on, joined by [answerIdOperator].
 */
@Parcelize
@Serializable
data class SurveyLogicMatrixGroup(
    val condition: SurveyLogicMatrixCondition,
    val values: List<Long> = emptyList(),
    @SerialName("answer_ids")
    val answerIds: List<Long> = emptyList(),
    @SerialName("answer_id_operator")
    val answerIdOperator: SurveyLogicOperator? = null,
) : Parcelable
