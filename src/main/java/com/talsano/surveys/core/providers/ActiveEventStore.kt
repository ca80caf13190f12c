/*
 * Adds writers for the active and postponed events to the reader interface; both writers accept
 * null.
 */
package com.talsano.surveys.core.providers

import com.talsano.surveys.core.models.ActiveEvent

internal interface ActiveEventStore : ActiveEventProvider {
    fun saveActiveEvent(event: ActiveEvent?)
    fun savePostponedEvent(event: ActiveEvent?)
}
