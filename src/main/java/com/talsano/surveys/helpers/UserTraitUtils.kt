/*
 * Sets a trait's timestamp and turns traits into a key-to-value map, dropping the user_key entry
 * while backend targeting is flagged on.
 */
package com.talsano.surveys.helpers

import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.FeatureFlags

internal object UserTraitUtils {
    @JvmStatic
    fun updateTimestamp(
        userTrait: UserTrait,
        timestampMs: Long,
    ) {
        userTrait.timestampMs = timestampMs
    }

    fun getVisitorAttributes(userTraits: List<UserTrait>): Map<String, String> {
        // On duplicate keys the last trait wins, and a null value maps to an empty string.
        val visitorAttributes = userTraits.associate { it.key to it.value.orEmpty() }
        val shouldFilterCredentials =
            FeatureFlags.isBackendTargetingEnabled
        return if (shouldFilterCredentials) {
            visitorAttributes.filterKeys { it != "user_key" }
        } else {
            visitorAttributes
        }
    }
}
