package com.talsano.surveys.entities.survey.surveyLogic.text

import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * [operator] joins the [values] (all of them or any of them must be contained in the answer).
 */
@Parcelize
@Serializable
data class SurveyPointTextLogic(
    @SerialName("order_number")
    val orderNumber: Int,
    @SerialName("go_to")
    val goTo: Long,
    val condition: SurveyLogicTextCondition,
    val values: List<String> = emptyList(),
    val operator: SurveyLogicOperator? = null,
) : Parcelable
