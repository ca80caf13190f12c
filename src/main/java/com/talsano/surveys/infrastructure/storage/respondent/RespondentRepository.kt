/*
 * Contract for initializing, wiping and recording respondent events, implemented by
 * TalsanoRespondentRepository.
 */
package com.talsano.surveys.infrastructure.storage.respondent

import com.talsano.surveys.entities.models.RespondentEvent

internal interface RespondentRepository {
    fun init()
    fun clear()
    fun addRespondentEvent(event: RespondentEvent)
}
