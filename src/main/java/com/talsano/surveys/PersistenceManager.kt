/*
 * Stores the user traits as one JSON list under a single SharedPreferences key. Each save reads
 * the stored list, merges the new traits into it and writes the whole list back.
 */
package com.talsano.surveys

import android.content.SharedPreferences
import com.talsano.surveys.helpers.updatedWith
import com.talsano.surveys.targeting.provider.UserTraitsProvider
import com.talsano.surveys.traits.UserTrait
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Persistent store of the user's traits.
 */
interface PersistenceManager : UserTraitsProvider {
    /**
     * Merges by key: a saved trait with the same key is replaced, other saved traits stay.
     */
    fun saveTraits(traits: List<UserTrait>)

    fun findUserTrait(key: String): UserTrait?

    fun clearTraits()
}

/**
 * Keeps the traits as JSON in the SDK's SharedPreferences.
 */
internal class TalsanoPersistenceManager(private val prefs: SharedPreferences) : PersistenceManager {
    /**
     * Stored traits that carry fields UserTrait doesn't have still decode instead of failing.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(UserTrait.serializer())

    /**
     * Synchronized with saveTraits and clearTraits, so a save's read-merge-write can't interleave
     * with another save or a clear.
     */
    @Synchronized
    override fun provideUserTraits(): List<UserTrait> {
        val stored = prefs.getString(KEY_TRAITS, null) ?: return emptyList()
        // A stored value that doesn't decode reads as no traits, and the next save overwrites it.
        return runCatching { json.decodeFromString(serializer, stored) }.getOrDefault(emptyList())
    }

    @Synchronized
    override fun saveTraits(traits: List<UserTrait>) {
        val merged = provideUserTraits().updatedWith(traits)
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // provideUserTraits already sees the merged list.
        prefs.edit().putString(KEY_TRAITS, json.encodeToString(serializer, merged)).apply()
    }

    /**
     * Returns the first stored trait with the key, or null when none matches or nothing is stored.
     */
    override fun findUserTrait(key: String): UserTrait? = provideUserTraits().firstOrNull { it.key == key }

    @Synchronized
    override fun clearTraits() {
        prefs.edit().remove(KEY_TRAITS).apply()
    }

    private companion object {
        const val KEY_TRAITS = "userTraitsKey"
    }
}
