package com.talsano.surveys.utils

/**
 * Gives monotonic time, which is suitable for measuring durations but not absolute time.
 */
fun interface MonotonicTimeProvider {
    /**
     * Returns the time in milliseconds elapsed since some arbitrary epoch.
     */
    fun elapsedTimeMillis(): Long
}
