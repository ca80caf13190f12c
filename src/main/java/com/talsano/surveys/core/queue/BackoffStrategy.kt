package com.talsano.surveys.core.queue

/**
 * Delay before retry number [attempt] (counted from 1). A negative delay means: stop retrying.
 */
fun interface BackoffStrategy {
    fun getDelayMillis(attempt: Int): Long

    companion object {
        /**
         * Doubles from one second (1 s, 2 s, 4 s, ...) up to one minute, and never gives up.
         */
        @JvmField
        val DEFAULT: BackoffStrategy = BackoffStrategy { attempt ->
            exponentialDelayMillis(attempt)
        }
    }
}

private const val BASE_DELAY_MS = 1_000L
private const val MAX_DELAY_MS = 60_000L

/**
 * 1 s for the first retry, doubling with each further one, at most one minute.
 */
internal fun exponentialDelayMillis(attempt: Int): Long {
    val exponent = (attempt - 1).coerceIn(0, 16)
    return (BASE_DELAY_MS shl exponent).coerceAtMost(MAX_DELAY_MS)
}
