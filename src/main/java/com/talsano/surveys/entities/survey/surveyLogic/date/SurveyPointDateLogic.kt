/*
 * Branch rule of a date question; none of its three fields has a default, so JSON missing any of
 * them fails to decode.
 */
package com.talsano.surveys.entities.survey.surveyLogic.date

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class SurveyPointDateLogic(
    @SerialName("order_number")
    val orderNumber: Int,
    @SerialName("go_to")
    val goTo: Long,
    val condition: SurveyLogicDateCondition,
) : Parcelable
