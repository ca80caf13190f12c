/*
 * Holds, in read-only properties, the inputs for the callback-options call made by ApiCommand kind
 * 3. Equality and hashing cover all four fields, so equal params also hash alike.
 */
package app.session.commands

import android.os.Bundle
import app.proxy.reflection.CommandParams

class CallbackOptionsParams(
    val callback: com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback<*, *, *>?,
    val metadata: Bundle,
    val action: Bundle,
    val shouldHandleExpiration :Boolean
) : CommandParams() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallbackOptionsParams) return false
        return callback == other.callback && metadata == other.metadata && action == other.action &&
            shouldHandleExpiration == other.shouldHandleExpiration
    }

    /**
     * Starts at 0 for a null callback and folds in each later field after multiplying by 31. For
     * example, null callback, metadata hash 2, action hash 3 and flag true give 2, then 65, then
     * 2016.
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
