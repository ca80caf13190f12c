package com.talsano.surveys.entities.survey.surveyLogic.single

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One branch rule of a single question: when the answer meets [condition] for [values], the survey goes
 * to [goTo]. Rules are tried by [orderNumber].
 */
@Parcelize
@Serializable
data class SurveyPointSingleLogic(
    @SerialName("order_number")
    val orderNumber: Int,
    @SerialName("go_to")
    val goTo: Long,
    val condition: SurveyLogicSingleCondition,
    val values: List<Long> = emptyList(),
) : Parcelable
