package com.talsano.surveys.entities.survey

import com.talsano.surveys.entities.models.EventSuggestion
import com.talsano.surveys.targeting.EventDelayTrigger
import com.talsano.surveys.targeting.ScreenDelayTrigger
import com.talsano.surveys.targeting.createEventDelayTriggers
import com.talsano.surveys.targeting.createScreenDelayTriggers
import com.talsano.surveys.targeting.displayfilter.EventDisplayFilter
import com.talsano.surveys.targeting.displayfilter.ScreenDisplayFilter

/**
 * The surveys of a workspace and its account settings (event suggestions; whether the contacts
 * backend targets surveys and whether contacts must be authenticated), as loaded from the backend.
 */
data class Workspace(
    val surveys: List<Survey>,
    val eventSuggestions: List<EventSuggestion>,
    val eventSuggestionsEnabled: Boolean,
    val backendTargetingEnabled: Boolean = false,
    val authenticationRequired: Boolean = false,
)

/**
 * Kept as a list, so equal triggers from several surveys all remain.
 */
internal fun Workspace.getEventDelayTriggers(): List<EventDelayTrigger> {
    return surveys
        .flatMap { it.displayFilters }
        .filterIsInstance<EventDisplayFilter>()
        .flatMap { it.createEventDelayTriggers() }
}

/**
 * Collected into a set, so equal screen triggers appear only once.
 */
internal fun Workspace.getScreenDelayTriggers(): Set<ScreenDelayTrigger> {
    return surveys
        .flatMap { it.displayFilters }
        .filterIsInstance<ScreenDisplayFilter>()
        .flatMap { it.createScreenDelayTriggers() }
        .toSet()
}
