/*
 * Pairs one range condition with a list of Long values, read from the JSON keys condition and
 * value and parcelable for Android.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyLogicRangeCondition
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nothing here checks the value count against the condition, so a list of any length, including an
 * empty one, deserializes.
 */
@Serializable
@Parcelize
data class RangeDisplayLogicGroup(
    @SerialName("condition")
    val condition: SurveyLogicRangeCondition,
    @SerialName("value")
    val value: List<Long>
) : Parcelable
