package com.talsano.surveys.core.queue

/**
 * Runs queued tasks in order while enabled, retrying failed ones after a backoff.
 */
internal interface TaskScheduler {
    var isEnabled: Boolean

    var onLogMessage: (String) -> Unit

    fun schedule(tasks: List<QueueTask>)

    fun schedule(task: QueueTask) = schedule(listOf(task))

    fun clear()
}
