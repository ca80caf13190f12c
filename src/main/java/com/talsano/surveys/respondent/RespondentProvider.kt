/*
 * Declares a single call that supplies the current Respondent to callers.
 */
package com.talsano.surveys.respondent

import com.talsano.surveys.entities.models.Respondent

interface RespondentProvider {
    fun provideRespondent(): Respondent
}
