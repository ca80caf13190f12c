package app.core

import com.google.firebase.crashlytics.internal.common.IgniteLogger
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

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
                logger?.log("[Ignite Svc Cxn API] ${e.javaClass.simpleName}: ${e.message}", 2)
                default
            }

        /** The element type of a list type. */
        fun resolve(type: ParameterizedType): Type = type.actualTypeArguments.first()

        fun firstTypeArgument(type: ParameterizedType) = resolve(type)
    }
}
