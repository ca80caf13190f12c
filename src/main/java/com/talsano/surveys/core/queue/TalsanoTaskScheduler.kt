/*
 * Runs queued tasks in order on a background scope, retrying after failures with a backoff delay.
 * Public calls only post operations to an unbounded channel, and a single coroutine applies them
 * one by one, so adds and clears never overlap. A second coroutine performs a run whenever it
 * receives a trigger. A failed task stops the run and schedules a retry through the backoff
 * strategy. Clearing cancels the runner, empties the list and starts a fresh runner.
 */
package com.talsano.surveys.core.queue

import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class TalsanoTaskScheduler(
    private val backoffStrategy: BackoffStrategy,
    private val dispatcher: CoroutineDispatcher
) : TaskScheduler {

    /**
     * Re-enabling posts a Retry so waiting tasks resume without a new schedule call; disabling
     * only takes effect at the next check inside a run.
     */
    override var isEnabled: Boolean by Delegates.observable(true) { _, oldValue, newValue ->
        if (!oldValue && newValue) {
            queueOperations.trySend(QueueOperation.Retry)
        }
    }

    override var onLogMessage: (String) -> Unit = { }

    /**
     * Unlimited capacity means trySend from schedule and clear is never dropped while the channel
     * is open.
     */
    private val queueOperations = Channel<QueueOperation>(Channel.UNLIMITED)
    private var consecutiveFailures = 0

    /**
     * With capacity 1 and DROP_OLDEST, any number of triggers sent during a busy run collapse into
     * one follow-up run.
     */
    private val runTriggers = Channel<Unit>(
        capacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val mutex = Mutex()
    private var tasks = listOf<QueueTask>()
    private var tasksExecutionJob: Job? = null
    private val coroutineScope = CoroutineScope(dispatcher + SupervisorJob())

    constructor() : this(
        backoffStrategy = BackoffStrategy.DEFAULT,
        dispatcher = Dispatchers.IO
    )

    constructor(backoffStrategy: BackoffStrategy) : this(
        backoffStrategy = backoffStrategy,
        dispatcher = Dispatchers.IO
    )

    init {
        initialize()
    }

    private suspend fun addTasks(tasks: List<QueueTask>) {
        mutex.withLock {
            this.tasks = this.tasks + tasks
        }
    }

    private suspend fun applyBackoffStrategy() {
        val delay = backoffStrategy.getDelayMillis(consecutiveFailures)
        // A negative delay stops automatic retries, and remaining tasks wait for the next Add,
        // Retry or re-enable.
        if (delay < 0) return

        log("TaskScheduler: applying backoff delay of $delay ms after $consecutiveFailures failure(s)")

        if (delay > 0) {
            delay(delay)
        }
        queueOperations.trySend(QueueOperation.Retry)
    }

    private suspend fun cleanup() {
        tasksExecutionJob?.let {
            // Joining before clearing ensures no run is still iterating or removing tasks when the
            // list is emptied.
            it.cancel()
            it.join()
        }
        clearTasks()
        consecutiveFailures = 0
        // The old runner was cancelled, so a new loop must be launched for later triggers.
        observeRunTriggers()
    }

    private suspend fun clearTasks() {
        mutex.withLock {
            tasks = emptyList()
        }
    }

    private fun initialize() {
        observeQueueOperations()
        observeRunTriggers()
    }

    private fun log(message: String) {
        onLogMessage(message)
    }

    private fun observeQueueOperations() {
        coroutineScope.launch {
            for (operation in queueOperations) {
                when (operation) {
                    is QueueOperation.Add -> {
                        addTasks(tasks = operation.tasks)
                        runTriggers.trySend(Unit)
                    }

                    is QueueOperation.Retry -> {
                        runTriggers.trySend(Unit)
                    }

                    // Cleanup suspends this loop, so operations sent after a clear wait until it
                    // finishes.
                    QueueOperation.Clear -> cleanup()
                }
            }
        }
    }

    private fun observeRunTriggers() {
        tasksExecutionJob = coroutineScope.launch {
            for (runTrigger in runTriggers) {
                runCurrentTasks()
            }
        }
    }

    private suspend fun removeTask(task: QueueTask) {
        mutex.withLock {
            tasks = tasks - task
        }
    }

    private suspend fun runCurrentTasks() {
        if (!isEnabled) {
            log("TaskScheduler: disabled, skipping execution")
            return
        }

        log("TaskScheduler: running tasks")
        // The snapshot is iterated outside the lock; tasks added meanwhile run on the next pass
        // their Add triggers.
        val runnableTasks = mutex.withLock { tasks }

        var waitForRetry = false

        for (task in runnableTasks) {
            if (!isEnabled) break

            if (runSafely(task)) {
                removeTask(task)
                yield()
            } else {
                waitForRetry = true
                // Stopping at the first failure keeps order: the failed task stays at the head and
                // is retried first.
                break
            }
        }
        if (waitForRetry) {
            // The count grows across consecutive failed runs, for example a second failure in a
            // row asks for getDelayMillis(2).
            consecutiveFailures++
            applyBackoffStrategy()
        } else {
            consecutiveFailures = 0
        }
    }

    // A task that throws counts as done, so it is dropped from the queue.
    private suspend fun runSafely(task: QueueTask): Boolean {
        return try {
            task.run()
        } catch (e: Exception) {
            // This rethrows when the coroutine was cancelled, so a clear is not recorded as a
            // finished task.
            currentCoroutineContext().ensureActive()
            log("TaskScheduler: exception when executing task - ${e.message.orEmpty()}")
            true
        }
    }

    override fun clear() {
        queueOperations.trySend(QueueOperation.Clear)
    }

    override fun schedule(tasks: List<QueueTask>) {
        queueOperations.trySend(QueueOperation.Add(tasks))
    }

    internal sealed interface QueueOperation {

        data class Add(val tasks: List<QueueTask>) : QueueOperation

        data object Retry : QueueOperation

        data object Clear : QueueOperation
    }
}
