/*
 * No-op ContactsRepository: every write is discarded and both states start as UNKNOWN.
 * isBackendTargetingAllowed always returns false, so callers that check it first never reach
 * checkBackendTargeting. That method throws UnsupportedOperationException rather than returning a
 * result.
 */
package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.infrastructure.network.contacts.BackendTargetingResult
import com.talsano.surveys.targeting.ActiveEvent
import com.talsano.surveys.traits.UserTrait

@Suppress("EmptyFunctionBlock")
internal class EmptyContactsRepository : ContactsRepository {

    override fun addEvent(event: ActiveEvent) {
    }

    override fun addSurveyInteraction(interaction: ContactAction.SurveyInteraction.Interaction) {
    }

    override fun updateUserTraits(updatedTraits: List<UserTrait>, savedTraits: List<UserTrait>) {
    }

    override var backendTargetingState: BackendTargetingState = BackendTargetingState.UNKNOWN

    override var authenticationEnforcement: AuthenticationEnforcement = AuthenticationEnforcement.UNKNOWN

    override fun isBackendTargetingAllowed(): Boolean = false

    /**
     * Throws on every call instead of returning a result.
     */
    override suspend fun checkBackendTargeting(surveyIds: List<String>, audienceIds: List<Long>): BackendTargetingResult {
        throw UnsupportedOperationException()
    }

    override fun clear() {}

    override fun init() {}
}
