/*
 * Returns the delayed events recorded for one survey id, as a list.
 */
package com.talsano.surveys.core.providers

import com.talsano.surveys.targeting.ActiveEvent

internal interface DelayedEventProvider {
    fun provideDelayedEventsForSurvey(surveyId: String): List<ActiveEvent>
}
