/*
 * Answers whether any survey was already presented in the session, as a single boolean query.
 */
package com.talsano.surveys.core.providers

internal interface PresentationStateProvider {
    fun wasAnySurveyPresentedInSession(): Boolean
}
