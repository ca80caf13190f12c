package com.talsano.surveys.respondent

import com.talsano.surveys.entities.models.RespondentEvent

/**
 * Persists respondent events and sends them in the background until each is delivered, dropped or
 * cleared.
 */
internal interface RespondentRepository {

    /**
     * Initialize repository.
     * Starts synchronization task.
     */
    fun init()

    /**
     * Add RespondentEvents to storage and start synchronization task.
     * @param event Event that should be sent
     */
    fun addRespondentEvent(event: RespondentEvent)

    /**
     * Clear repository.
     * Stop synchronization task and removes all saved respondent events
     */
    fun clear()
}
