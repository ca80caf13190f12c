package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.entities.models.ContactAction

/**
 * Persists the contact actions waiting to be sent and the time the respondent was last verified.
 * Callers serialize access by synchronizing on the store.
 */
internal interface ContactStore {
    fun loadContactActions(): List<ContactAction>

    fun saveContactAction(action: ContactAction)

    fun removeContactAction(action: ContactAction)

    fun updateContactActions(update: (List<ContactAction>) -> List<ContactAction>)

    /**
     * Drops the stored actions and the verification time of the previous user.
     */
    fun clearUserData()

    fun clearRespondentVerificationTime()

    fun saveRespondentVerificationTime(timeMs: Long)
}
