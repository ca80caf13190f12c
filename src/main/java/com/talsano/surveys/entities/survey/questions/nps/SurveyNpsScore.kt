/*
 * Holds one NPS score; comment availability checks compare its value with the chosen score.
 */
package com.talsano.surveys.entities.survey.questions.nps

import android.os.Parcelable

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class SurveyNpsScore(
    @SerialName("value")
    val value: Int
) : Parcelable
