/*
 * Adds to the presentation-state provider a way to record whether a survey was presented.
 */
package com.talsano.surveys.infrastructure.storage.interfaces

import com.talsano.surveys.core.providers.PresentationStateProvider

internal interface PresentationStateStore : PresentationStateProvider {
    fun saveAnySurveyPresentedInSession(value: Boolean)
}
