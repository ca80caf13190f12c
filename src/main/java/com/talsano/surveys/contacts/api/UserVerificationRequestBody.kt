/*
 * Builds the JSON request body for verifying a user from a ContactAction.VerifyUser, pairing user
 * and respondent identifiers with versioned metadata. Unlike the events body, it carries no event
 * list.
 */
package com.talsano.surveys.contacts.api

import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.infrastructure.network.contacts.ContactsApiModels
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

private const val PAYLOAD_VERSION: String = "1.0.0"

@Serializable
internal class UserVerificationRequestBody private constructor(
    @SerialName("user")
    val user: ContactsApiModels.User,
    @SerialName("respondent")
    val respondent: ContactsApiModels.Respondent,
    @SerialName("metadata")
    val metadata: ContactsApiModels.Metadata,
) {
    /**
     * Field order follows the events body, so both requests share user, respondent and metadata
     * keys.
     */
    constructor(action: ContactAction.VerifyUser) : this(
        user = ContactsApiModels.User(action.userId, action.userKey),
        respondent = ContactsApiModels.Respondent(action.respondentUuid),
        metadata = ContactsApiModels.buildMetadata(PAYLOAD_VERSION),
    )
}

internal fun ContactAction.VerifyUser.toRequestBody() = UserVerificationRequestBody(this)
