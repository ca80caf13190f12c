/*
 * Turns a ContactAction.VerifyUser into a serializable body holding the user id and key, the
 * respondent UUID and metadata built with "1.0.0"; only the action-based constructor is public.
 */
package com.talsano.surveys.infrastructure.network.contacts

import com.talsano.surveys.entities.models.ContactAction
import kotlinx.serialization.Serializable

@Serializable
class UserVerificationRequestBody private constructor(
    val user: ContactsApiModels.User,
    val respondent: ContactsApiModels.Respondent,
    val metadata: ContactsApiModels.Metadata
) {
    constructor(action: ContactAction.VerifyUser) : this(
        ContactsApiModels.User(action.userId, action.userKey),
        ContactsApiModels.Respondent(action.respondentUuid),
        ContactsApiModels.buildMetadata("1.0.0")
    )
}
