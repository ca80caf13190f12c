package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.helpers.findUserIdTrait
import com.talsano.surveys.helpers.findUserKeyTrait
import com.talsano.surveys.traits.UserTrait

/**
 * Logout and user data cleanup predicates based on the user identity traits (user id and user key).
 */
internal object LogoutUtils {

    /**
     * Returns true when a non-empty saved user id is replaced by a different value.
     */
    private fun isUserIdChanged(
        updatedTraits: List<UserTrait>,
        savedTraits: List<UserTrait>
    ): Boolean {
        val newUserId = findUserIdTrait(updatedTraits)
        val previousUserId = findUserIdTrait(savedTraits)

        // A missing or empty saved id never counts as a change, so a first login clears nothing.
        // An update without an id trait never counts either.
        return previousUserId?.value.orEmpty().isNotEmpty() &&
            newUserId != null &&
            newUserId.value != previousUserId?.value
    }

    /**
     * Returns true when a non-empty saved user key is updated to an empty value.
     */
    private fun isUserKeyCleared(
        updatedTraits: List<UserTrait>,
        savedTraits: List<UserTrait>
    ): Boolean {
        val newUserKey = findUserKeyTrait(updatedTraits)
        val previousUserKey = findUserKeyTrait(savedTraits)

        // Only an explicit empty value counts. A key trait absent from the update keeps the user
        // logged in.
        return previousUserKey?.value.orEmpty().isNotEmpty() &&
            newUserKey != null &&
            newUserKey.value.isEmpty()
    }

    /**
     * Returns true when the user's data should be cleared, i.e. when the user id changed.
     */
    fun shouldClearUserData(
        updatedTraits: List<UserTrait>,
        savedTraits: List<UserTrait>
    ): Boolean {
        // A cleared user key logs out but does not clear data.
        return isUserIdChanged(updatedTraits, savedTraits)
    }

    /**
     * Returns true when the user should be logged out, i.e. when the user id changed
     * or the user key was cleared.
     */
    fun shouldLogout(
        updatedTraits: List<UserTrait>,
        savedTraits: List<UserTrait>
    ): Boolean {
        return isUserIdChanged(updatedTraits, savedTraits) || isUserKeyCleared(updatedTraits, savedTraits)
    }
}
