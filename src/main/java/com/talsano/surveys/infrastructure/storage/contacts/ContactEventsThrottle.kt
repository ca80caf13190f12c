package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.entities.models.ContactAction

internal interface ContactEventsThrottle {
    /**
     * Called for each collected event once the throttle delay has elapsed;
     * the passed event is already marked with isScheduled=true.
     */
    var onEventThrottled: (ContactAction.InvokeEvent) -> Unit

    fun enqueue(action: ContactAction.InvokeEvent)

    /**
     * Suspends until the pending flush finishes; returns at once if none.
     */
    suspend fun awaitNextFlush()
}
