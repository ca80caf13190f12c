package com.talsano.surveys.entities.survey

import com.talsano.surveys.targeting.EventDelayTrigger
import com.talsano.surveys.targeting.ScreenDelayTrigger
import com.talsano.surveys.targeting.createEventDelayTriggers
import com.talsano.surveys.targeting.createScreenDelayTriggers
import com.talsano.surveys.targeting.displayfilter.EventDisplayFilter
import com.talsano.surveys.targeting.displayfilter.ScreenDisplayFilter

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
