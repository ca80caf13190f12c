/*
 * Holds retry and polling settings for a request. Only maxAttempts, delayBetweenMs and timeoutMs
 * must be given; pollConsume defaults to AlwaysTrue, which accepts every value.
 */
package net.jalvovia

import app.retry.RetryParams

data class RetryConfig(
    val maxAttempts: Int,
    val delayBetweenMs: Long,
    val timeoutMs: Long,
    val retryOnServerError: Boolean = false,
    val retryOnCodes: List<Int> = emptyList(),
    val observeNetwork: Boolean = false,
    val pollWhile: RetryParams? = null,
    val pollConsume: (Any?) -> Boolean = AlwaysTrue
) {
    /**
     * Prints every field under the WithRetry label, including pollConsume through its own
     * toString.
     */
    override fun toString(): String =
        "WithRetry(maxAttempts=$maxAttempts, delayBetweenMs=$delayBetweenMs, timeoutMs=$timeoutMs, " +
            "retryOnServerError=$retryOnServerError, retryOnCodes=$retryOnCodes, observeNetwork=$observeNetwork, " +
            "pollWhile=$pollWhile, pollConsume=$pollConsume)"
}
