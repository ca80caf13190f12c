package app.session.commands

import app.core.CommandCompleteListener
import app.core.CommandQueue

/**
 * A step that runs its own queue of steps; built with EmptyParams and no session.
 */
class ApiCommandQueue(
    service: ignite.service.ApplicationContext?,
    logger: com.google.firebase.crashlytics.internal.common.IgniteLogger?,
) : SessionCommand(
    EmptyParams(),
    service,
    logger
) {
    private val queue = CommandQueue()

    /** Queues [command] after the ones added before. */
    fun addCommand(command: SessionCommand): ApiCommandQueue {
        queue.add(command)
        return this
    }

    override fun execute(listener: CommandCompleteListener) {
        // Without a service no delegate is set and nothing is dispatched, so the listener is never
        // called.
        if (service != null) {
            // Each run replaces the delegate, so only the latest listener is attached.
            queue.delegate = listener
            queue.dispatch()
        }
    }
}
