/*
 * Keeps its state in three SharedPreferences entries: the serialized action list, the verification
 * time and the respondent UUID. Every method is synchronized on the instance. Saves and removals
 * go through updateContactActions, which reads the full list, applies the change and writes the
 * whole list back, so overlapping changes on one instance are not lost. Writes use apply, so they
 * reach disk asynchronously.
 */
package com.talsano.surveys.infrastructure.storage.contacts

import android.content.SharedPreferences
import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.entities.models.Respondent
import com.talsano.surveys.respondent.RespondentProvider
import java.util.UUID

/**
 * SharedPreferences-backed [ContactStore]. It also provides the [Respondent]: a UUID made once per
 * installation, verified once a verification time is stored.
 */
internal class TalsanoContactStore(
    private val sharedPrefs: SharedPreferences,
    private val serializer: ContactActionSerializer,
) : ContactStore, RespondentProvider {

    @Synchronized
    override fun loadContactActions(): List<ContactAction> {
        val serialized = sharedPrefs.getString(CONTACT_ACTIONS_KEY, null) ?: return emptyList()
        return try {
            serializer.deserializeContactActions(serialized)
        } catch (e: Exception) {
            // Actions written by an incompatible version cannot be sent any more.
            sharedPrefs.edit().remove(CONTACT_ACTIONS_KEY).apply()
            emptyList()
        }
    }

    @Synchronized
    override fun saveContactAction(action: ContactAction) {
        // List plus appends even when an equal action is already stored, so duplicates are kept.
        updateContactActions { it + action }
    }

    @Synchronized
    override fun removeContactAction(action: ContactAction) {
        // List minus drops only the first action equal to the given one.
        updateContactActions { it - action }
    }

    @Synchronized
    override fun updateContactActions(update: (List<ContactAction>) -> List<ContactAction>) {
        // loadContactActions re-enters the same monitor, which @Synchronized permits. It may
        // itself delete an unreadable entry before update runs on an empty list.
        val updated = update(loadContactActions())
        sharedPrefs.edit().putString(CONTACT_ACTIONS_KEY, serializer.serializeContactActions(updated)).apply()
    }

    @Synchronized
    override fun clearUserData() {
        sharedPrefs.edit()
            .remove(CONTACT_ACTIONS_KEY)
            .remove(VERIFICATION_TIME_KEY)
            .apply()
    }

    @Synchronized
    override fun clearRespondentVerificationTime() {
        sharedPrefs.edit().remove(VERIFICATION_TIME_KEY).apply()
    }

    @Synchronized
    override fun saveRespondentVerificationTime(timeMs: Long) {
        sharedPrefs.edit().putLong(VERIFICATION_TIME_KEY, timeMs).apply()
    }

    @Synchronized
    override fun provideRespondent(): Respondent {
        // The UUID is created on first request and reused afterwards. It survives clearUserData,
        // which removes only the other two keys.
        val uuid = sharedPrefs.getString(RESPONDENT_UUID_KEY, null)
            ?: UUID.randomUUID().toString().also {
                sharedPrefs.edit().putString(RESPONDENT_UUID_KEY, it).apply()
            }
        // Verification is judged only by whether the key is present; the stored time itself is
        // never read here.
        return Respondent(uuid = uuid, isVerified = sharedPrefs.contains(VERIFICATION_TIME_KEY))
    }

    private companion object {
        const val CONTACT_ACTIONS_KEY = "contactActions"
        const val VERIFICATION_TIME_KEY = "respondentVerificationTime"
        const val RESPONDENT_UUID_KEY = "respondentUuid"
    }
}
