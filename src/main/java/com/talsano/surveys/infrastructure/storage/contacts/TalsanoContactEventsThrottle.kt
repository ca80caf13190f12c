/*
 * Batches invoke events in the contact store and releases them after a delay. enqueue merges each
 * new event into the last unscheduled invoke event when the user identifiers match and the
 * combined size stays within 100, and otherwise appends it. The first enqueue of a window starts a
 * single delayed job. Later enqueues only add to the batch, so the delay runs from the first
 * event, not the last. When the job fires, every pending event is marked scheduled and handed to
 * onEventThrottled. flushJob and throttleInProgress are read and written only while holding the
 * contactStore lock.
 */
package com.talsano.surveys.infrastructure.storage.contacts

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.talsano.surveys.entities.models.ContactAction

internal class TalsanoContactEventsThrottle(
    private val contactStore: ContactStore,
    dispatcher: CoroutineDispatcher
) : ContactEventsThrottle {

    private var flushJob: Job? = null
    /**
     * SupervisorJob keeps one failed flush from cancelling the scope, so later flushes can still
     * be launched.
     */
    private val coroutineScope = CoroutineScope(dispatcher + SupervisorJob())
    private var throttleInProgress: Boolean = false

    override var onEventThrottled: (ContactAction.InvokeEvent) -> Unit = {}

    /**
     * Example: 60 events plus 40 makes 100, so they merge. 60 plus 41 does not, and the new action
     * is appended.
     */
    private fun ContactAction.InvokeEvent.canBeMergedWith(other: ContactAction.InvokeEvent) =
        (userId == other.userId) &&
            (userKey == other.userKey) &&
            (respondentUuid == other.respondentUuid) &&
            (events.size + other.events.size <= 100)

    /**
     * Returns all invoke events that are not scheduled yet.
     */
    private fun List<ContactAction>.getUnscheduledEvents() = filterIsInstance<ContactAction.InvokeEvent>()
        .filterNot { it.isScheduled }

    /**
     * Only the newest unscheduled invoke event is a merge candidate, even if other kinds of
     * actions follow it. Identity comparison replaces just that one instance.
     */
    private fun List<ContactAction>.mergeOrAppend(newAction: ContactAction.InvokeEvent): List<ContactAction> {
        val lastActionOrNull = getUnscheduledEvents().lastOrNull()
        if (lastActionOrNull != null && lastActionOrNull.canBeMergedWith(newAction)) {
            return map { action ->
                if (action === lastActionOrNull) {
                    lastActionOrNull.mergeWith(newAction)
                } else {
                    action
                }
            }
        }
        return this + newAction
    }

    /**
     * Keeps the receiver's isScheduled flag, which is false for a merge candidate.
     */
    private fun ContactAction.InvokeEvent.mergeWith(other: ContactAction.InvokeEvent) =
        ContactAction.InvokeEvent(
            userId = userId,
            userKey = userKey,
            respondentUuid = respondentUuid,
            events = events + other.events,
            isScheduled = isScheduled
        )

    private fun onFlushDelayElapsed() {
        /**
         * Events added before this update should be marked as scheduled and saved to storage;
         * events added after this update should not be marked as scheduled and are left for
         * collecting for the next flush.
         */
        val updatedEvents = synchronized(contactStore) {
            // Loading and marking happen under the same lock as enqueue, so no event can arrive
            // between the read and the mark.
            try {
                val updatedEvents = contactStore.loadContactActions()
                    .getUnscheduledEvents()
                    .map { contactAction -> contactAction.copy(isScheduled = true) }

                contactStore.markEventsAsScheduled()
                updatedEvents
            } finally {
                // Cleared even if the store throws, so the next enqueue can start a new window.
                throttleInProgress = false
            }
        }
        // Callbacks run after the store lock is released.
        updatedEvents.forEach(onEventThrottled)
    }

    private fun scheduleFlush() {
        // Cancels any previous job so that only one delayed flush is pending.
        flushJob?.cancel()
        flushJob = coroutineScope.launch {
            delay(THROTTLE_DELAY_MS)
            onFlushDelayElapsed()
        }
    }

    /**
     * Reads the job under the lock and then joins it outside the lock. Returns at once if no flush
     * has been launched or the last one has already finished.
     */
    override suspend fun awaitNextFlush() {
        synchronized(contactStore) { flushJob }
            ?.join()
    }

    override fun enqueue(action: ContactAction.InvokeEvent) {
        synchronized(contactStore) {
            contactStore.updateContactActions { currentActions ->
                currentActions.mergeOrAppend(action)
            }
            // Only the first enqueue of a window schedules a flush.
            if (!throttleInProgress) {
                throttleInProgress = true
                scheduleFlush()
            }
        }
    }
}
