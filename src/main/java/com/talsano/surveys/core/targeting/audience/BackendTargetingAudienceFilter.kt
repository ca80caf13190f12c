package com.talsano.surveys.core.targeting.audience

import com.talsano.surveys.core.targeting.backend.BackendTargetingResultProvider

/**
 * Passes when the contacts backend reported the visitor in this audience.
 */
class BackendTargetingAudienceFilter(
    private val audienceId: Long,
    private val provider: BackendTargetingResultProvider,
) : AudienceFilter {
    override fun isSatisfied(): Boolean = provider.isAudienceSatisfied(audienceId)
}
