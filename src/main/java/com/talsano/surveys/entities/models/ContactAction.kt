package com.talsano.surveys.entities.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A contacts request waiting to be sent, stored as JSON until the backend accepts it. Each one
 * names the user by id/key credentials and the respondent uuid.
 */
@Serializable
sealed class ContactAction {
    abstract val userId: String?
    abstract val userKey: String?
    abstract val respondentUuid: String

    @Serializable
    @SerialName("set_attributes")
    data class SetAttributes(
        override val userId: String?,
        override val userKey: String?,
        override val respondentUuid: String,
        val attributes: List<Attribute>,
    ) : ContactAction() {
        @Serializable
        data class Attribute(
            val name: String,
            val value: String?,
            val timestampMs: Long?,
        )
    }

    /** [isScheduled] is set once the events throttle has released the action to be sent. */
    @Serializable
    @SerialName("invoke_event")
    data class InvokeEvent(
        override val userId: String?,
        override val userKey: String?,
        override val respondentUuid: String,
        val events: List<Event>,
        val isScheduled: Boolean = false,
    ) : ContactAction() {
        @Serializable
        data class Event(
            val name: String,
            val timestampMs: Long,
        )
    }

    @Serializable
    @SerialName("verify_user")
    data class VerifyUser(
        override val userId: String?,
        override val userKey: String?,
        override val respondentUuid: String,
    ) : ContactAction()

    @Serializable
    @SerialName("survey_interaction")
    data class SurveyInteraction(
        override val userId: String?,
        override val userKey: String?,
        override val respondentUuid: String,
        val interactions: List<Interaction>,
    ) : ContactAction() {
        @Serializable
        data class Interaction(
            val surveyId: String,
            val timestampMs: Long,
            val type: InteractionType,
        )

        @Serializable
        enum class InteractionType {
            SEEN,
            ANSWERED,
            COMPLETED,
            CLOSED,
        }
    }
}
