/*
 * Delays repeated trait updates: updateThrottleTimestamps gives an update arriving within five
 * minutes of its saved counterpart a throttledToMs send time, getTraitsReadyToSend lets only
 * unmarked traits through, and a timer loop later sends marked traits whose time has passed.
 * Sending passes the due traits with the full saved list to contactsRepository, then saves copies
 * with throttledToMs cleared through persistenceManager. flush does the same for every marked
 * trait without checking the time.
 */
package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.PersistenceManager
import com.talsano.surveys.core.utils.Executor
import com.talsano.surveys.helpers.isCredential
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.TimestampProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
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

    private val coroutineScope =
        CoroutineScope(dispatcher + SupervisorJob())

    init {
        // Periodically sends traits whose throttle time has passed
        coroutineScope.launch {
            // Runs at once, then every TIMER_INTERVAL while the scope is active; the work is
            // posted to sdkExecutor rather than run on the dispatcher's thread.
            while (isActive) {
                sdkExecutor.post { sendThrottledTraits() }
                delay(TIMER_INTERVAL)
            }
        }
    }

    override fun updateThrottleTimestamps(updatedTraits: List<UserTrait>, savedTraits: List<UserTrait>): List<UserTrait> {
        val savedTraitsMap = savedTraits.associateBy { it.key }
        return updatedTraits.map { updatedTrait ->
            applyThrottling(updatedTrait, savedTraitsMap[updatedTrait.key])
        }
    }

    private fun applyThrottling(updatedTrait: UserTrait, savedTrait: UserTrait?): UserTrait {
        if (savedTrait == null || !canApplyThrottling(updatedTrait, savedTrait)) {
            return updatedTrait
        }
        return updatedTrait.copy().apply {
            throttledToMs = calculateThrottleTimestamp(updatedTrait, savedTrait)
        }
    }

    private fun calculateThrottleTimestamp(updatedTrait: UserTrait, savedTrait: UserTrait): Long? {
        val currentTimestamp = updatedTrait.timestampMs ?: 0
        val lastTimestamp = savedTrait.timestampMs ?: 0

        // Example: saved at 1,000,000 and updated at 1,120,000 gives 120,000 < 300,000, so with no
        // earlier mark the send time is 1,300,000; at 1,400,000 the gap is too large and the saved
        // mark, null or not, is carried over. A missing updated timestamp counts as 0.
        val isWithinThrottleWindow = (currentTimestamp - lastTimestamp) < THROTTLE_DELAY.inWholeMilliseconds
        return when {
            isWithinThrottleWindow && savedTrait.throttledToMs == null -> lastTimestamp + THROTTLE_DELAY.inWholeMilliseconds
            else -> savedTrait.throttledToMs
        }
    }

    /**
     * Credential traits are never throttled, and a saved trait without a timestamp gives no window
     * to measure from.
     */
    private fun canApplyThrottling(
        updatedTrait: UserTrait,
        savedTrait: UserTrait,
    ) = !updatedTrait.isCredential() && savedTrait.timestampMs != null

    override fun getTraitsReadyToSend(traits: List<UserTrait>): List<UserTrait> = traits.filter { it.throttledToMs == null }

    private fun getElapsedTraits(savedTraits: List<UserTrait>): List<UserTrait> {
        val now = timestampProvider.currentTimeMillis()
        // A trait is due once the current time reaches its mark, so a mark equal to now counts.
        return savedTraits.filter { trait ->
            trait.throttledToMs != null && now >= trait.throttledToMs!!
        }
    }

    private fun markTraitsAsSent(traitsToSend: List<UserTrait>) {
        val updatedTraits = traitsToSend.map { trait ->
            trait.copy().apply {
                throttledToMs = null
            }
        }
        persistenceManager.saveTraits(updatedTraits)
    }

    internal fun sendThrottledTraits() {
        val savedTraits = persistenceManager.provideUserTraits()
        val traits = getElapsedTraits(savedTraits)

        if (traits.isEmpty()) {
            return
        }
        sendTraits(traits, savedTraits)
    }

    private fun sendTraits(traitsToSend: List<UserTrait>, savedTraits: List<UserTrait>) {
        contactsRepository.updateUserTraits(traitsToSend, savedTraits)
        // Marks are cleared only after updateUserTraits returns.
        markTraitsAsSent(traitsToSend)
    }

    override fun flush() {
        val savedTraits = persistenceManager.provideUserTraits()
        val traits = savedTraits.filter { it.throttledToMs != null }

        if (traits.isEmpty()) {
            return
        }
        sendTraits(traits, savedTraits)
    }
}
