package com.talsano.surveys.core.queue

import kotlin.random.Random

/**
 * Exponential backoff with jitter: half of the exponential delay plus a random part of the other
 * half, so clients that failed together do not retry together. Gives up (-1) after [maxAttempts]
 * retries.
 */
class JitterBackoffStrategy @JvmOverloads constructor(
    private val maxAttempts: Int,
    private val random: Random = Random.Default,
) : BackoffStrategy {

    override fun getDelayMillis(attempt: Int): Long {
        if (attempt > maxAttempts) return -1
        val delay = exponentialDelayMillis(attempt)
        val half = delay / 2
        return half + random.nextLong(half + 1)
    }
}
