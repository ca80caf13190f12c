/*
 * Serializes a SetAttributes action into the request body that sends user attributes to the
 * contacts backend. User, respondent and attributes are mapped into API models, and the metadata
 * carries the payload version. Each attribute keeps its name and timestamp; a null value is sent
 * as an empty string, so no serialized value is null.
 */
package com.talsano.surveys.contacts.api

import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.infrastructure.network.contacts.ContactsApiModels
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

private const val PAYLOAD_VERSION: String = "1.0.0"

@Serializable
internal class UserAttributesRequestBody private constructor(
    @SerialName("user")
    val user: ContactsApiModels.User,
    @SerialName("respondent")
    val respondent: ContactsApiModels.Respondent,
    @SerialName("attributes")
    val attributes: List<ContactsApiModels.Attribute>,
    @SerialName("metadata")
    val metadata: ContactsApiModels.Metadata,
) {
    /**
     * Built only from a SetAttributes action; the repository keeps each action at 100 attributes
     * at most.
     */
    constructor(action: ContactAction.SetAttributes) : this(
        user = ContactsApiModels.User(action.userId, action.userKey),
        respondent = ContactsApiModels.Respondent(action.respondentUuid),
        attributes = action.attributes.map { ContactsApiModels.Attribute(it.name, it.value.orEmpty(), it.timestampMs) },
        metadata = ContactsApiModels.buildMetadata(PAYLOAD_VERSION),
    )
}
