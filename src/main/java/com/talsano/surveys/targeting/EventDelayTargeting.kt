/*
 * Contract for holding events that must wait a set delay before their survey may show: it reports
 * them per survey, prunes elapsed ones and signals each elapsed delay through onDelayElapsed.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.providers.DelayedEventProvider

internal interface EventDelayTargeting : DelayedEventProvider {

    fun setupDelayTriggers(triggers: List<EventDelayTrigger>)

    fun scheduleDelayFor(activeEvent: ActiveEvent)

    fun removeOutdatedEvents(exceptSurveyIds: Set<String>)

    fun removeOutdatedEventsOf(surveyIds: Set<String>)

    fun clear()

    var onDelayElapsed: () -> Unit
}
