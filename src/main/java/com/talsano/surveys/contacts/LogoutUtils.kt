package com.talsano.surveys.contacts

import com.talsano.surveys.helpers.findUserIdTrait
import com.talsano.surveys.helpers.findUserKeyTrait
import com.talsano.surveys.traits.UserTrait

/**
 * Detects logout-like identity transitions (e.g. switching to a different user id).
 */
internal object LogoutUtils {

    private fun isUserIdChanged(
        updatedTraits: List<UserTrait>,
        savedTraits: List<UserTrait>
    ): Boolean {
        val newUserId = updatedTraits.findUserIdTrait()?.value
        // Without a saved id there is no earlier identity to log out from.
        val oldUserId = savedTraits.findUserIdTrait()?.value ?: return false

        // A missing new id or an empty old id never counts as a change.
        return oldUserId.isNotEmpty() && newUserId != null && newUserId != oldUserId
    }

    private fun isUserKeyCleared(
        updatedTraits: List<UserTrait>,
        savedTraits: List<UserTrait>
    ): Boolean {
        val newUserKey = updatedTraits.findUserKeyTrait()?.value
        val oldUserKey = savedTraits.findUserKeyTrait()?.value ?: return false

        // Only an explicitly empty new key counts; omitting the key trait does not.
        return oldUserKey.isNotEmpty() && newUserKey?.isEmpty() == true
    }

    fun shouldLogout(updatedTraits: List<UserTrait>, savedTraits: List<UserTrait>): Boolean {
        return isUserIdChanged(updatedTraits, savedTraits) ||
                isUserKeyCleared(updatedTraits, savedTraits)
    }

    /**
     * Determines whether user data should be cleared when updating the contact traits.
     *
     * User data should be cleared when switching to a different user identity, which is detected
     * by a changed user id trait.
     */
    fun shouldClearUserData(
        updatedTraits: List<UserTrait>,
        savedTraits: List<UserTrait>
    ): Boolean {
        // A cleared user key alone triggers logout but keeps user data.
        return isUserIdChanged(updatedTraits, savedTraits)
    }
}
