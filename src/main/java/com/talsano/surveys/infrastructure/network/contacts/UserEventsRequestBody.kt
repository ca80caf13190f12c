/*
 * Turns a ContactAction.InvokeEvent into a serializable request body carrying the user, the
 * respondent, the event list and the metadata, each converted to the matching ContactsApiModels
 * type.
 */
package com.talsano.surveys.infrastructure.network.contacts

import com.talsano.surveys.entities.models.ContactAction
import kotlinx.serialization.Serializable

@Serializable
class UserEventsRequestBody private constructor(
    val user: ContactsApiModels.User,
    val respondent: ContactsApiModels.Respondent,
    val events: List<ContactsApiModels.Event>,
    val metadata: ContactsApiModels.Metadata
) {
    constructor(action: ContactAction.InvokeEvent) : this(
        ContactsApiModels.User(action.userId, action.userKey),
        ContactsApiModels.Respondent(action.respondentUuid),
        // Event names are cut to at most 255 characters
        action.events.map { ContactsApiModels.Event(it.name.take(255), it.timestampMs) },
        ContactsApiModels.buildMetadata("1.0.0")
    )
}
