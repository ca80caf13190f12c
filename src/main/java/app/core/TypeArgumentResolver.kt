package app.core

import ignite.log.IgniteLogger

/**
 * Base of the reply-handler descriptors that [callbacks.CallbackHelper.wrap] turns into handlers.
 */
open class TypeArgumentResolver {
    companion object {
        /** Runs [block]; a failure is logged and gives [default]. */
        fun <T> runSafely(default: T, logger: IgniteLogger?, block: () -> T): T =
            try {
                block()
            } catch (e: Exception) {
                logger?.E("[Ignite Svc Cxn API] ${e.javaClass.simpleName}: ${e.message}", 2)
                default
            }
    }
}
