/*
 * Contract for delaying repeated trait updates, picking the traits that can be sent now, and
 * forcing out pending ones.
 */
package com.talsano.surveys.contacts

import com.talsano.surveys.traits.UserTrait

internal interface ContactAttributesThrottle {
    fun updateThrottleTimestamps(
        updatedTraits: List<UserTrait>,
        savedTraits: List<UserTrait>
    ): List<UserTrait>

    fun getTraitsReadyToSend(traits: List<UserTrait>): List<UserTrait>

    fun flush()
}
