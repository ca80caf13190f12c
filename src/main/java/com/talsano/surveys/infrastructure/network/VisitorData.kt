package com.talsano.surveys.infrastructure.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "visitor" of an answer: the respondent's id and the user attributes (traits) known for it.
 */
@Serializable
data class VisitorData(
    val uuid: String,
    @SerialName("user_attributes")
    val userAttributes: Map<String, String> = emptyMap(),
)
