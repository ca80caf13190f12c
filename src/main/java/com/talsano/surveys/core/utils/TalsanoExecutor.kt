/*
 * Runs posted actions one at a time, in posting order, on a single coroutine that drains a channel
 * of unlimited capacity. post does not block, and an exception thrown by an action goes to
 * onException while the loop carries on with the next action.
 */
package com.talsano.surveys.core.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class TalsanoExecutor(dispatcher: CoroutineDispatcher = Dispatchers.Default) : Executor {
    private val coroutineScope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob())
    private val dispatchChannel: Channel<() -> Unit> = Channel(Int.MAX_VALUE)
    override var onException: (Exception) -> Unit = {
        // Do nothing by default.
    }

    init {
        initialize()
    }

    private fun initialize() {
        coroutineScope.launch {
            for (item in dispatchChannel) {
                try {
                    item()
                } catch (exception: Exception) {
                    // If the scope has been cancelled, ensureActive throws here and ends the loop
                    // instead of reporting the exception.
                    ensureActive()
                    onException(exception)
                }
            }
        }
    }

    override fun post(action: () -> Unit) {
        dispatchChannel.trySend(action)
    }
}
