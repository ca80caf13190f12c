package com.talsano.surveys.respondent

import android.content.SharedPreferences
import com.talsano.surveys.entities.models.RespondentEvent
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * SharedPreferences-backed [RespondentEventStore]: the events not yet delivered survive a restart.
 */
internal class TalsanoRespondentEventStore(
    private val sharedPrefs: SharedPreferences,
    private val json: Json,
) : RespondentEventStore {

    private val serializer = ListSerializer(RespondentEvent.serializer())

    @Synchronized
    override fun saveRespondentEvent(event: RespondentEvent) {
        saveEvents(loadRespondentEvents() + event)
    }

    /**
     * Matches by the stored form: a loaded event may differ from the one saved in number types
     * (an Int integration value comes back as a Long), yet it is the same event.
     */
    @Synchronized
    override fun removeRespondentEvent(event: RespondentEvent) {
        val events = loadRespondentEvents()
        val serializedEvent = json.encodeToString(RespondentEvent.serializer(), event)
        val index = events.indexOfFirst { json.encodeToString(RespondentEvent.serializer(), it) == serializedEvent }
        if (index >= 0) saveEvents(events.filterIndexed { i, _ -> i != index })
    }

    @Synchronized
    override fun loadRespondentEvents(): List<RespondentEvent> {
        val serialized = sharedPrefs.getString(RESPONDENT_EVENTS_KEY, null) ?: return emptyList()
        return try {
            json.decodeFromString(serializer, serialized)
        } catch (e: Exception) {
            // Events written by an incompatible version cannot be sent any more.
            sharedPrefs.edit().remove(RESPONDENT_EVENTS_KEY).apply()
            emptyList()
        }
    }

    @Synchronized
    override fun clearRespondentEvents() {
        sharedPrefs.edit().remove(RESPONDENT_EVENTS_KEY).apply()
    }

    private fun saveEvents(events: List<RespondentEvent>) {
        sharedPrefs.edit().putString(RESPONDENT_EVENTS_KEY, json.encodeToString(serializer, events)).apply()
    }

    private companion object {
        const val RESPONDENT_EVENTS_KEY = "respondentEvents"
    }
}
