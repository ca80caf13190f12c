/*
 * Serializes a SurveyInteraction action into the request body for the contacts backend. The public
 * constructor maps the action's user, respondent and each interaction into API models and adds
 * versioned metadata. The primary constructor is private, so every body is built from an action.
 */
package com.talsano.surveys.contacts.api

import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.infrastructure.network.contacts.ContactsApiModels
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Passed to buildMetadata to fill each body's metadata field.
 */
private const val PAYLOAD_VERSION: String = "1.0.0"

@Serializable
internal class SurveyInteractionsRequestBody private constructor(
    @SerialName("user")
    val user: ContactsApiModels.User,
    @SerialName("respondent")
    val respondent: ContactsApiModels.Respondent,
    @SerialName("interactions")
    val interactions: List<ContactsApiModels.SurveyInteraction>,
    @SerialName("metadata")
    val metadata: ContactsApiModels.Metadata,
) {
    constructor(action: ContactAction.SurveyInteraction) : this(
        user = ContactsApiModels.User(action.userId, action.userKey),
        respondent = ContactsApiModels.Respondent(action.respondentUuid),
        interactions = action.interactions.map { ContactsApiModels.SurveyInteraction(it) },
        metadata = ContactsApiModels.buildMetadata(PAYLOAD_VERSION),
    )
}
