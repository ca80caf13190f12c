/*
 * Matches the presence of a non-null "user_id" trait against the first configured value, and
 * inverts that match for exclusion filters.
 */
package com.talsano.surveys.targeting.audience

import com.talsano.surveys.core.targeting.audience.AudienceFilter
import com.talsano.surveys.targeting.provider.UserTraitsProvider

internal class KnownUserAudienceFilter(
    private val values: List<Boolean>,
    private val exclude: Boolean,
    private val userTraitsProvider: UserTraitsProvider,
) : AudienceFilter {
    override fun isSatisfied(): Boolean {
        val userTraits = userTraitsProvider.provideUserTraits()

        // Only the first value decides whether a known (identified) user is expected
        val result = userTraits.any { it.key == "user_id" && it.value != null } == values[0]

        // An anonymous user with values [false] gives true, or false when excluding.
        return if (exclude) !result else result
    }
}
