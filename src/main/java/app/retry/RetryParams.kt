package app.retry

/**
 * Polling condition of a RetryConfig (pollWhile): the request is sent again while it holds for
 * the decoded value.
 */
fun interface RetryParams {
    fun shouldPoll(value: Any?): Boolean
}
