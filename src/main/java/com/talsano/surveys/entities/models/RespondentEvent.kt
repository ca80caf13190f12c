/*
 * Defines the events a survey respondent produces as one sealed, polymorphic kotlinx.serialization
 * hierarchy. Each subtype's SerialName supplies the discriminator value that picks the class to
 * decode, and the property SerialNames map the Kotlin names to snake_case keys.
 */
package com.talsano.surveys.entities.models

import com.talsano.surveys.IntegrationPayload
import com.talsano.surveys.ResponseAttribute
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.network.VisitData
import com.talsano.surveys.infrastructure.network.VisitorData
import com.talsano.surveys.infrastructure.serialization.IntegrationPayloadSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because the interface is sealed and Serializable, a value typed RespondentEvent can encode
 * either subtype; a new subtype needs its own Serializable and a unique SerialName.
 */
@Serializable
sealed interface RespondentEvent {

    /**
     * The responses property is written under visit_points, and each integrations value goes
     * through IntegrationPayloadSerializer; the two nullable fields have no defaults, so callers
     * must pass them.
     */
    @Serializable
    @SerialName("answered")
    data class QuestionAnswered(
        @SerialName("survey_id")
        val surveyId: String,
        @SerialName("response_uuid")
        val responseUuid: String,
        @SerialName("survey_point_id")
        val surveyPointId: Long,
        @SerialName("visitor")
        val visitorData: VisitorData,
        @SerialName("visit")
        val visitData: VisitData,
        @SerialName("visit_points")
        val responses: List<SurveyAnswer>,
        @SerialName("overwrite")
        val overwrite: Boolean,
        @SerialName("integrations")
        val integrations: Map<String, @Serializable(with = IntegrationPayloadSerializer::class) IntegrationPayload>,
        @SerialName("disclaimer_accepted")
        val disclaimerAccepted: Boolean?,
        @SerialName("response_attributes")
        val responseAttributes: List<ResponseAttribute>?,
    ) : RespondentEvent

    /**
     * Decoded when the discriminator is seen; every instance must state surveyFirstSeen.
     */
    @Serializable
    @SerialName("seen")
    data class SurveySeen(
        @SerialName("id")
        val id: String,
        @SerialName("survey_id")
        val surveyId: String,
        @SerialName("survey_first_seen")
        val surveyFirstSeen: Boolean
    ): RespondentEvent

}
