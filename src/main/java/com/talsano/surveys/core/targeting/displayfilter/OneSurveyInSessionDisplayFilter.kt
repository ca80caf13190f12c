package com.talsano.surveys.core.targeting.displayfilter

import com.talsano.surveys.core.providers.PresentationStateProvider

/**
 * At most one survey a session, unless the survey may be shown to a visitor already engaged.
 */
internal class OneSurveyInSessionDisplayFilter(
    private val isNotEngagedMode: Boolean,
    private val presentationStateProvider: PresentationStateProvider,
) : DisplayFilter {
    override fun isSatisfied(): Boolean =
        isNotEngagedMode || !presentationStateProvider.wasAnySurveyPresentedInSession()
}
