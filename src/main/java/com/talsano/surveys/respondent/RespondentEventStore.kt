package com.talsano.surveys.respondent

import com.talsano.surveys.entities.models.RespondentEvent

/**
 * Stores [RespondentEvent]s locally
 */
internal interface RespondentEventStore {

    /**
     * Saves the [event] that needs to be sent to the endpoint
     */
    fun saveRespondentEvent(event: RespondentEvent)

    /**
     * Remove the [event]
     */
    fun removeRespondentEvent(event: RespondentEvent)

    /**
     * Load [RespondentEvent]s to retry sending
     */
    fun loadRespondentEvents(): List<RespondentEvent>

    /**
     * Clear cached respondent events.
     */
    fun clearRespondentEvents()
}
