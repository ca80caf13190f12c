/*
 * Holds the throttle delay and a store extension that sets isScheduled on every stored invoke
 * event and leaves other contact actions unchanged.
 */
@file:JvmName("ContactEventsThrottleKt")

package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.entities.models.ContactAction

/**
 * Three seconds, counted from the enqueue that starts a throttle window.
 */
internal const val THROTTLE_DELAY_MS = 3 * 1_000L

internal fun ContactStore.markEventsAsScheduled() {
    updateContactActions { current ->
        current.map { action ->
            if (action is ContactAction.InvokeEvent) {
                action.copy(isScheduled = true)
            } else {
                action
            }
        }
    }
}
