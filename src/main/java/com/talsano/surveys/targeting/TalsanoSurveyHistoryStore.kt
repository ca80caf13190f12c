/*
 * Keeps each piece of history as one JSON string in SharedPreferences: seen survey ids as an
 * array, first and last presentation times as id-to-millis maps, and one object per event name
 * under a prefixed key. Every read decodes the whole value and every write replaces it with
 * apply(), so an update is load, change, save. Synchronizing on the instance keeps each such cycle
 * within one method from losing another thread's write. saveHistoryFor reads the previous history
 * through findMatchingHistory before writing the new one.
 */
package com.talsano.surveys.targeting

import android.content.SharedPreferences
import com.talsano.surveys.core.models.ActiveEventHistory
import com.talsano.surveys.core.providers.PresentationTimesStore
import com.talsano.surveys.core.providers.SeenSurveysStore
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * What targeting must remember across app starts: the surveys seen, when each was first and last
 * shown (the keys the store migrations know), and the history of each event name. Kept in the
 * SDK's SharedPreferences.
 */
internal class TalsanoSurveyHistoryStore(private val prefs: SharedPreferences) :
    SeenSurveysStore, PresentationTimesStore, ActiveEventHistoryStore {

    private val timesSerializer = MapSerializer(String.serializer(), Long.serializer())

    @Synchronized
    override fun wasSurveySeen(surveyId: String): Boolean = surveyId in loadSeen()

    @Synchronized
    override fun markSurveyAsSeen(surveyId: String) {
        // Adding to a set means marking a survey twice stores its id only once.
        val seen = loadSeen() + surveyId
        prefs.edit().putString(KEY_SEEN, Json.encodeToString(ListSerializer(String.serializer()), seen.toList())).apply()
    }

    /**
     * The map is a fresh copy; changes to it are kept only once passed to the matching save
     * method.
     */
    override fun loadLastPresentationTimes(): MutableMap<String, Long> = loadTimes(KEY_LAST_TIMES)

    override fun loadFirstPresentationTimes(): MutableMap<String, Long> = loadTimes(KEY_FIRST_TIMES)

    override fun saveLastPresentationTimes(presentationTimes: Map<String, Long>) = saveTimes(KEY_LAST_TIMES, presentationTimes)

    override fun saveFirstPresentationTimes(presentationTimes: Map<String, Long>) = saveTimes(KEY_FIRST_TIMES, presentationTimes)

    /**
     * Counts this invocation into the stored history of its event name.
     */
    @Synchronized
    override fun saveHistoryFor(activeEvent: ActiveEvent) {
        val old = findMatchingHistory(activeEvent.name)
        // Counts and the first time carry over. With an old count of 2 and first 1000, an
        // invocation at 5000 stores count 3, first 1000, last 5000. Without history it stores
        // count 1 and the invocation time as both first and last.
        val history = JSONObject()
            .put("count", (old?.occurrenceCount ?: 0L) + 1)
            .put("first", old?.firstOccurrenceMs ?: activeEvent.invokeTimeMs)
            .put("last", activeEvent.invokeTimeMs)
        prefs.edit().putString(KEY_EVENT_PREFIX + activeEvent.name, history.toString()).apply()
    }

    @Synchronized
    override fun findMatchingHistory(eventName: String): ActiveEventHistory? {
        val stored = prefs.getString(KEY_EVENT_PREFIX + eventName, null) ?: return null
        val json = JSONObject(stored)
        // getLong throws when any of the three keys is missing from the stored object.
        return ActiveEventHistory(eventName, json.getLong("count"), json.getLong("first"), json.getLong("last"))
    }

    /**
     * Not synchronized itself; its only callers are the synchronized seen-survey methods.
     */
    private fun loadSeen(): Set<String> {
        val stored = prefs.getString(KEY_SEEN, null) ?: return emptySet()
        return Json.decodeFromString(ListSerializer(String.serializer()), stored).toSet()
    }

    @Synchronized
    private fun loadTimes(key: String): MutableMap<String, Long> {
        val stored = prefs.getString(key, null) ?: return mutableMapOf()
        return Json.decodeFromString(timesSerializer, stored).toMutableMap()
    }

    @Synchronized
    private fun saveTimes(key: String, times: Map<String, Long>) {
        prefs.edit().putString(key, Json.encodeToString(timesSerializer, times)).apply()
    }

    private companion object {
        const val KEY_SEEN = "seenSurveysKey"
        const val KEY_FIRST_TIMES = "firstPresentationTimesKey"
        const val KEY_LAST_TIMES = "lastPresentationTimesKey"
        const val KEY_EVENT_PREFIX = "eventHistory_"
    }
}
