package com.talsano.surveys.contacts.api

import com.talsano.surveys.infrastructure.network.contacts.ContactsApiModels
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Asks which of the given surveys may show and which audiences the user satisfies.
 */
@Serializable
internal class BackendTargetingRequestBody(
    @SerialName("user")
    val user: ContactsApiModels.User,
    @SerialName("respondent")
    val respondent: ContactsApiModels.Respondent,
    @SerialName("survey_ids")
    val surveyIds: List<String>,
    @SerialName("audience_ids")
    val audienceIds: List<Long>,
)
