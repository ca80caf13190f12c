package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.traits.UserTrait

/**
 * Throttles contact attribute updates so that repeated changes of a trait are not sent to the API one by one.
 * A trait updated within [THROTTLE_DELAY] of its saved timestamp gets a
 * [com.talsano.surveys.traits.UserTrait.throttledToMs] timestamp and is sent once that time has passed.
 */
interface ContactAttributesThrottle {
    /**
     * Sends all currently throttled traits to the API, regardless of their throttle timestamp.
     */
    fun flush()

    /**
     * Returns traits that can be sent to the API immediately (not currently throttled).
     */
    fun getTraitsReadyToSend(traits: List<UserTrait>): List<UserTrait>

    /**
     * Sets [com.talsano.surveys.traits.UserTrait.throttledToMs] on updated traits that have a saved counterpart.
     * Credential traits and traits whose saved counterpart has no timestamp are returned unchanged.
     */
    fun updateThrottleTimestamps(updatedTraits: List<UserTrait>, savedTraits: List<UserTrait>): List<UserTrait>
}
