/*
 * Models the JSON body sent when a respondent answers a question, filled only from a
 * RespondentEvent.QuestionAnswered through the public secondary constructor. Because the primary
 * constructor is private, version and distribution_channel always keep their defaults, and the
 * other properties are copied from the event unchanged.
 */
package com.talsano.surveys.respondent.api

import com.talsano.surveys.IntegrationPayload
import com.talsano.surveys.ResponseAttribute
import com.talsano.surveys.entities.models.RespondentEvent
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.network.VisitData
import com.talsano.surveys.infrastructure.network.VisitorData
import com.talsano.surveys.infrastructure.serialization.IntegrationPayloadSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Integration payload values are written by IntegrationPayloadSerializer; version and
 * distribution_channel are only written when the Json instance encodes default values.
 */
@Serializable
internal class QuestionAnsweredRequestBody private constructor(
    val version: String = "4.3",
    @SerialName("distribution_channel")
    val distributionChannel: String = "mobile",
    @SerialName("response_uuid")
    val responseUuid: String,
    @SerialName("survey_point_id")
    val surveyPointId: Long,
    @SerialName("visitor")
    val visitorData: VisitorData,
    @SerialName("visit")
    val visitData: VisitData,
    @SerialName("visit_points")
    val responses: List<SurveyAnswer>?,
    val overwrite: Boolean,
    val integrations: Map<String, @Serializable(with = IntegrationPayloadSerializer::class) IntegrationPayload>,
    @SerialName("disclaimer_accepted")
    val disclaimerAccepted: Boolean?,
    @SerialName("response_attributes")
    val responseAttributes: List<ResponseAttribute>?
) {
    /**
     * Copies the event field by field, so any new event property reaches the request only if it is
     * added both here and to the primary constructor.
     */
    constructor(event: RespondentEvent.QuestionAnswered) : this(
        responseUuid = event.responseUuid,
        surveyPointId = event.surveyPointId,
        visitorData = event.visitorData,
        visitData = event.visitData,
        responses = event.responses,
        overwrite = event.overwrite,
        integrations = event.integrations,
        disclaimerAccepted = event.disclaimerAccepted,
        responseAttributes = event.responseAttributes
    )
}
