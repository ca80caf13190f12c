/*
 * Extends the active-event provider with separate setters for the current and the postponed event,
 * both accepting null.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.providers.ActiveEventProvider

internal interface ActiveEventStore : ActiveEventProvider {
    fun saveActiveEvent(event: ActiveEvent?)
    fun savePostponedEvent(event: ActiveEvent?)
}
