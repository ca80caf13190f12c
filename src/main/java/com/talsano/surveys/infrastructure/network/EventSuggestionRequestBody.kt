package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.entities.models.EventSuggestion
import kotlinx.serialization.Serializable

/**
 * An event name (and property names) the app invoked that the workspace does not list yet.
 */
@Serializable
class EventSuggestionRequestBody(
    val name: String,
    val properties: List<String>,
)

internal fun EventSuggestion.toRequestBody() = EventSuggestionRequestBody(
    name = name,
    properties = properties,
)
