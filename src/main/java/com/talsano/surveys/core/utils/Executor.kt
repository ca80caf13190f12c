package com.talsano.surveys.core.utils

/**
 * Runs posted actions one at a time, in post order, off the caller's thread.
 */
internal interface Executor {
    var onException: (Exception) -> Unit

    fun post(action: () -> Unit)
}
