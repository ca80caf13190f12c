/*
 * Defines SharedPreferences migrations as TalsanoStoreMigration objects, each built with a number
 * and applying its change in migrate. One copies the stored last-presentation value into the
 * first-presentation key. One rewrites both presentation-time JSON maps from day strings to epoch
 * milliseconds. One deletes an obsolete key, and values that can't be read are removed rather than
 * kept.
 */
package com.talsano.surveys.infrastructure.storage

import android.content.SharedPreferences

import com.talsano.surveys.utils.DateUtils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

val MIGRATION_1_2 = object : TalsanoStoreMigration(2) {
    override fun migrate(sharedPrefs: SharedPreferences) {
        // The value is null when the key is absent, and SharedPreferences treats putString with
        // null as removing the target key.
        val skipSurveysIfPresentedAfter = sharedPrefs.getString("lastPresentationTimesKey", null)
        sharedPrefs.edit().putString("firstPresentationTimesKey", skipSurveysIfPresentedAfter).apply()
    }
}

val MIGRATION_2_3 = object : TalsanoStoreMigration(3) {
    // A day-only pattern read in UTC, so each stored day becomes that day's midnight UTC in
    // milliseconds.
    private val legacyDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).also {
            it.timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    override fun migrate(sharedPrefs: SharedPreferences) {
        migratePresentationTimesToMillis("firstPresentationTimesKey", sharedPrefs)
        migratePresentationTimesToMillis("lastPresentationTimesKey", sharedPrefs)
    }

    private fun migratePresentationTimesToMillis(
        prefsKey: String,
        sharedPrefs: SharedPreferences
    ) {
        // If the value under this key is stored with a non-string type, getString throws, so the
        // key is dropped and later reads start clean.
        val persistedTimes = try {
            sharedPrefs.getString(prefsKey, null)
        } catch (cce: ClassCastException) {
            sharedPrefs.edit().remove(prefsKey).apply()
            null
        }

        if (persistedTimes == null) {
            return
        }

        val oldTimesJson = try {
            JSONObject(persistedTimes)
        } catch (_: JSONException) {
            sharedPrefs.edit().remove(prefsKey).apply()
            return
        }

        // Entries whose value is null, unreadable or unparsable are left out, so the rewritten map
        // can shrink or be empty, and an empty result is still saved as an empty JSON object.
        val updatedTimes = oldTimesJson.keys().asSequence().mapNotNull { surveyId ->
            val timeMillis = tryParseDateFor(surveyId, oldTimesJson)
            if (timeMillis != null) surveyId to timeMillis else null
        }.toMap()

        val updatedTimesJson = JSONObject(updatedTimes)
        sharedPrefs.edit().putString(prefsKey, updatedTimesJson.toString()).apply()
    }

    private fun tryParseDateFor(
        surveyId: String,
        oldTimesJson: JSONObject
    ): Long? {
        if (oldTimesJson.isNull(surveyId)) return null
        return try {
            val dateString = oldTimesJson.getString(surveyId)
            with(DateUtils) { legacyDateFormat.tryParseToMillis(dateString) }
        } catch (_: JSONException) {
            null
        }
    }
}

val MIGRATION_3_4 = object : TalsanoStoreMigration(4) {
    private val ALREADY_SEND_ATTRIBUTES_KEY = "alreadySendAttributes"
    override fun migrate(sharedPrefs: SharedPreferences) {
        // The contains check avoids writing an edit when the key is absent.
        if (sharedPrefs.contains(ALREADY_SEND_ATTRIBUTES_KEY)) {
            sharedPrefs.edit().remove(ALREADY_SEND_ATTRIBUTES_KEY).apply()
        }
    }
}
