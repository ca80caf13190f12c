package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.entities.models.RespondentEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tells the backend that a survey was shown; the survey id travels in the URL.
 */
@Serializable
class SurveySeenRequestBody(
    val id: String,
    @SerialName("survey_first_seen")
    val surveyFirstSeen: Boolean,
    @SerialName("distribution_channel")
    val distributionChannel: String = "mobile",
)

internal fun RespondentEvent.SurveySeen.toRequestBody() = SurveySeenRequestBody(
    id = id,
    surveyFirstSeen = surveyFirstSeen,
)
