package com.talsano.surveys.entities.models

import com.talsano.surveys.targeting.ActiveEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An event name (and its property keys) reported so the dashboard can offer it as a trigger.
 */
@Serializable
data class EventSuggestion(
    @SerialName("name") val name: String,
    @SerialName("properties") val properties: List<String> = emptyList(),
) {
    companion object {
        fun fromActiveEvent(activeEvent: ActiveEvent) =
            EventSuggestion(activeEvent.name, activeEvent.properties.keys.toList())
    }
}

/**
 * Same name, properties of both without repeats.
 */
fun EventSuggestion.withMergedPropertiesFrom(other: EventSuggestion) =
    copy(properties = (properties + other.properties).distinct())
