package com.talsano.surveys.core.queue

/**
 * One unit of queued work. run() returns true when the task is finished with (done or dropped),
 * false when it should stay queued and be retried.
 */
interface QueueTask {
    suspend fun run(): Boolean
}
