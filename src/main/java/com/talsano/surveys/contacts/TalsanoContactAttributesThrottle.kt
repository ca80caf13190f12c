/*
 * Delays non-credential trait changes that arrive within THROTTLE_DELAY of the saved value by
 * stamping a throttledToMs deadline on them, then sends them once that deadline passes.
 * getTraitsReadyToSend lets callers send only unstamped traits right away. A loop started at
 * construction posts sendThrottledTraits to sdkExecutor every TIMER_INTERVAL; it sends elapsed
 * saved traits through contactsRepository and saves them back unstamped. flush sends every stamped
 * trait at once.
 */
package com.talsano.surveys.contacts

import E7.K0_2
import com.talsano.surveys.PersistenceManager
import com.talsano.surveys.core.utils.Executor
import com.talsano.surveys.helpers.isCredential
import com.talsano.surveys.infrastructure.storage.contacts.ContactsRepository
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.TimestampProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class TalsanoContactAttributesThrottle(
    private val persistenceManager: PersistenceManager,
    private val contactsRepository: ContactsRepository,
    private val timestampProvider: TimestampProvider,
    private val sdkExecutor: Executor,
    dispatcher: CoroutineDispatcher,
) : ContactAttributesThrottle {

    private val coroutineScope = CoroutineScope(dispatcher + K0_2())

    init {
        coroutineScope.launch {
            // Posts before delaying, so the first check runs at construction; the send itself runs
            // on sdkExecutor, not on this coroutine.
            while (isActive) {
                sdkExecutor.post { sendThrottledTraits() }
                delay(TIMER_INTERVAL)
            }
        }
    }

    override fun updateThrottleTimestamps(
        updatedTraits: List<UserTrait>,
        savedTraits: List<UserTrait>
    ): List<UserTrait> {
        // Matches each update to its saved trait by key; with duplicate saved keys the last one
        // wins.
        val savedTraitsMap = savedTraits.associateBy { it.key }
        return updatedTraits.map { trait ->
            val savedTrait = savedTraitsMap[trait.key]
            applyThrottling(trait, savedTrait)
        }
    }

    private fun applyThrottling(updatedTrait: UserTrait, savedTrait: UserTrait?): UserTrait {
        if (savedTrait != null && canApplyThrottling(updatedTrait, savedTrait)) {
            // Stamps the deadline onto updatedTrait.copy() rather than onto the incoming
            // updatedTrait.
            val throttledTrait = updatedTrait.copy()
            throttledTrait.throttledToMs = calculateThrottleTimestamp(updatedTrait, savedTrait)
            return throttledTrait
        }
        return updatedTrait
    }

    private fun calculateThrottleTimestamp(updatedTrait: UserTrait, savedTrait: UserTrait): Long? {
        val updatedTimestamp = updatedTrait.timestampMs ?: 0L
        val savedTimestamp = savedTrait.timestampMs ?: 0L
        // Example: saved at 1_000_000 ms and updated at 1_120_000 ms gives a gap of 120_000, under
        // 300_000, so with nothing pending the deadline becomes 1_300_000. A pending deadline is
        // kept, and a gap of 300_000 or more with none pending yields null, meaning send now.
        return if (updatedTimestamp - savedTimestamp < THROTTLE_DELAY.inWholeMilliseconds &&
            savedTrait.throttledToMs == null
        ) {
            savedTimestamp + THROTTLE_DELAY.inWholeMilliseconds
        } else {
            savedTrait.throttledToMs
        }
    }

    private fun canApplyThrottling(updatedTrait: UserTrait, savedTrait: UserTrait): Boolean {
        // Credentials are never throttled, and a saved trait without a timestamp gives no base for
        // a deadline.
        return !updatedTrait.isCredential() && savedTrait.timestampMs != null
    }

    override fun getTraitsReadyToSend(traits: List<UserTrait>) = traits.filter { it.throttledToMs == null }

    private fun getElapsedTraits(savedTraits: List<UserTrait>): List<UserTrait> {
        val now = timestampProvider.currentTimeMillis()

        return savedTraits.filter { trait ->
            val throttledTo = trait.throttledToMs
            // A deadline equal to now already counts as elapsed.
            throttledTo != null && now >= throttledTo
        }
    }

    private fun markTraitsAsSent(traits: List<UserTrait>) {
        val cleared = traits.map { trait ->
            trait.copy().apply { throttledToMs = null }
        }
        persistenceManager.saveTraits(cleared)
    }

    private fun sendThrottledTraits() {
        val savedTraits = persistenceManager.provideUserTraits()
        val toSend = getElapsedTraits(savedTraits)
        if (toSend.isEmpty()) return

        sendTraits(toSend, savedTraits)
    }

    private fun sendTraits(toSend: List<UserTrait>, savedTraits: List<UserTrait>) {
        contactsRepository.updateUserTraits(toSend, savedTraits)
        // Deadlines are cleared only after the repository call returns; if it throws, they stay
        // pending for a later pass.
        markTraitsAsSent(toSend)
    }

    override fun flush() {
        val saved = persistenceManager.provideUserTraits()

        val throttledTraits = saved.filter { it.throttledToMs != null }
        if (throttledTraits.isEmpty()) return

        sendTraits(throttledTraits, saved)
    }
}
