/*
 * Persistence contract for respondent events: save one, load all, remove one or clear all, layered
 * on RespondentProvider. TalsanoRespondentRepository calls each of these four methods inside
 * synchronized on the store.
 */
package com.talsano.surveys.infrastructure.storage.respondent

import com.talsano.surveys.entities.models.RespondentEvent
import com.talsano.surveys.infrastructure.storage.interfaces.RespondentProvider

internal interface RespondentStore: RespondentProvider {
    fun clearRespondentEvents()
    fun loadRespondentEvents(): List<RespondentEvent>
    fun removeRespondentEvent(event: RespondentEvent)
    fun saveRespondentEvent(event: RespondentEvent)
}
