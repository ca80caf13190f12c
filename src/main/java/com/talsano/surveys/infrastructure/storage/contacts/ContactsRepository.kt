/*
 * Contract for contact-side storage: recording events, survey interactions and trait changes,
 * holding the backend targeting and authentication states, and asking the backend about targeting.
 * checkBackendTargeting is suspending, and @Throws exposes its IOException to Java callers.
 */
package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.infrastructure.network.contacts.BackendTargetingResult
import com.talsano.surveys.targeting.ActiveEvent
import com.talsano.surveys.traits.UserTrait

import java.io.IOException

internal interface ContactsRepository {
    fun addEvent(event: ActiveEvent)

    fun addSurveyInteraction(interaction: ContactAction.SurveyInteraction.Interaction)

    fun updateUserTraits(updatedTraits: List<UserTrait>, savedTraits: List<UserTrait>)

    var backendTargetingState: BackendTargetingState

    var authenticationEnforcement: AuthenticationEnforcement

    fun isBackendTargetingAllowed(): Boolean

    @Throws(IOException::class)
    suspend fun checkBackendTargeting(
        surveyIds: List<String>,
        audienceIds: List<Long>
    ): BackendTargetingResult

    fun clear()

    fun init()

}
