/*
 * Serializable wire models for the contacts API, grouped in one holder class. Kotlin property
 * names are mapped to snake_case or shortened JSON keys with SerialName, so renaming a property
 * leaves the wire format unchanged. Domain survey interactions are converted through a secondary
 * constructor, and metadata is built with the current user agent.
 */
package com.talsano.surveys.infrastructure.network.contacts

import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.infrastructure.network.UserAgentBuilder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class ContactsApiModels {
    @Serializable
    data class Respondent(val uuid: String)

    @Serializable
    data class Metadata(
        val version: String,
        @SerialName("user_agent")
        val userAgent: String
    )

    companion object {
        /**
         * Pairs the caller's version with the user agent from UserAgentBuilder, so callers supply
         * only the version.
         */
        fun buildMetadata(version: String): Metadata {
            return Metadata(version, UserAgentBuilder.build())
        }
    }

    @Serializable
    data class User(
        val id: String?,
        val key: String?
    )

    /**
     * The attribute timestamp may be null, unlike Event, whose timestamp is required.
     */
    @Serializable
    data class Attribute(
        val name: String,
        val value: String,
        @SerialName("timestamp")
        val timestampMs: Long?
    )

    @Serializable
    data class Event(
        val name: String,
        @SerialName("timestamp")
        val timestampMs: Long
    )

    @Serializable
    data class SurveyInteraction(
        val id: String,
        @SerialName("timestamp")
        val timestampMs: Long,
        val type: SurveyInteractionType
    ) {
        /**
         * Maps the domain type to this enum by constant name via valueOf, so any domain constant
         * without a same-named entry here throws IllegalArgumentException.
         */
        constructor(interaction: ContactAction.SurveyInteraction.Interaction) : this(
            id = interaction.surveyId,
            timestampMs = interaction.timestampMs,
            type = SurveyInteractionType.valueOf(interaction.type.name)
        )
    }

    /**
     * Constants serialize as their lowercase SerialName strings, e.g. SEEN is written as "seen".
     */
    @Serializable
    enum class SurveyInteractionType {
        @SerialName("seen")
        SEEN,

        @SerialName("answered")
        ANSWERED,

        @SerialName("completed")
        COMPLETED,

        @SerialName("closed")
        CLOSED
    }
}
