/*
 * Builds the JSON request body for sending a user's events from a ContactAction.InvokeEvent,
 * combining user, respondent, events and metadata. The primary constructor is private, so other
 * code builds a body through the secondary constructor, which toRequestBody wraps.
 */
package com.talsano.surveys.contacts.api

import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.infrastructure.network.contacts.ContactsApiModels
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Private to this file, so each body type sets its own payload version for buildMetadata.
 */
private const val PAYLOAD_VERSION: String = "1.0.0"

@Serializable
internal class UserEventsRequestBody private constructor(
    @SerialName("user")
    val user: ContactsApiModels.User,
    @SerialName("respondent")
    val respondent: ContactsApiModels.Respondent,
    @SerialName("events")
    val events: List<ContactsApiModels.Event>,
    @SerialName("metadata")
    val metadata: ContactsApiModels.Metadata,
) {
    constructor(action: ContactAction.InvokeEvent) : this(
        user = ContactsApiModels.User(action.userId, action.userKey),
        respondent = ContactsApiModels.Respondent(action.respondentUuid),
        // Event names are cut to at most 255 characters.
        events = action.events.map { ContactsApiModels.Event(it.name.take(255), it.timestampMs) },
        metadata = ContactsApiModels.buildMetadata(PAYLOAD_VERSION),
    )
}

internal fun ContactAction.InvokeEvent.toRequestBody() = UserEventsRequestBody(this)
