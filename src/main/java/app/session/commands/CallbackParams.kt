/*
 * Holds the inputs for the callback-action call made by ApiCommand kind 2. Equality and hashing
 * use the callback, metadata, action and expiration flag.
 */
package app.session.commands

import android.os.Bundle
import app.proxy.reflection.CommandParams

class CallbackParams(
    val callback: com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback<*, *, *>?,
    val metadata: Bundle,
    val action: Bundle,
    val shouldHandleExpiration :Boolean
) : CommandParams() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallbackParams) return false
        return callback == other.callback && metadata == other.metadata && action == other.action &&
            shouldHandleExpiration == other.shouldHandleExpiration
    }

    /**
     * Folds the fields in the same order that equals checks them. With a null callback, metadata
     * hash 2, action hash 3 and flag false, it yields 2, 65 and then 2015.
     */
    override fun hashCode(): Int {
        var result = callback?.hashCode() ?: 0
        result = result * 31 + metadata.hashCode()
        result = result * 31 + action.hashCode()
        result = result * 31 + (if (shouldHandleExpiration) 1 else 0)
        return result
    }

    override fun toString(): String =
        "Params(callback=$callback, metadata=$metadata, action=$action, " +
            "shouldHandleExpiration=$shouldHandleExpiration)"
}
