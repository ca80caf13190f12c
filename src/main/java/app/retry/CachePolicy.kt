package app.retry

/**
 * Acceptance test of a RetryConfig (pollConsume): a decoded value is returned only when it holds.
 */
fun interface CachePolicy : (Any?) -> Boolean
