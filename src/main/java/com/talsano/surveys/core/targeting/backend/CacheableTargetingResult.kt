package com.talsano.surveys.core.targeting.backend

interface CacheableTargetingResult {
    val isSuccess: Boolean
    val cacheUntilMs: Long

    /**
     * Returns true if the cached value is expired.
     * @param currentTimeMs current timestamp in ms
     */
    fun isExpired(currentTimeMs: Long): Boolean {
        return currentTimeMs > cacheUntilMs
    }

    /**
     * Returns true if this result should be refreshed.
     * @param currentTimeMs current timestamp in ms
     * @param thresholdMs time threshold before cache expiration to trigger refresh
     */
    fun shouldRefresh(currentTimeMs: Long, thresholdMs: Long): Boolean {
        // Triggers before expiry: cacheUntilMs 100000 with threshold 30000 refreshes from 70000,
        // while isExpired stays false until after 100000.
        return currentTimeMs + thresholdMs >= cacheUntilMs
    }
}
