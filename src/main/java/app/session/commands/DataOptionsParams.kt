/*
 * Holds the data string and other inputs for the data-options call made by ApiCommand kind 4.
 * Equality and hashing cover all five fields, so equal params hash alike.
 */
package app.session.commands

import android.os.Bundle
import app.proxy.reflection.CommandParams

class DataOptionsParams(
    val data: String,
    val callback: com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback<*, *, *>?,
    val metadata: Bundle,
    val action: Bundle,
    val shouldHandleExpiration :Boolean
) : CommandParams() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataOptionsParams) return false
        return data == other.data && callback == other.callback && metadata == other.metadata &&
            action == other.action && shouldHandleExpiration == other.shouldHandleExpiration
    }

    /**
     * Seeded from data, so a null callback only adds 0 after the first multiply. For example, data
     * hash 1, null callback, metadata 2, action 3 and flag true give 31, 963, 29856, then 925537.
     */
    override fun hashCode(): Int {
        var result = data.hashCode()
        result = result * 31 + (callback?.hashCode() ?: 0)
        result = result * 31 + metadata.hashCode()
        result = result * 31 + action.hashCode()
        result = result * 31 + (if (shouldHandleExpiration) 1 else 0)
        return result
    }

    override fun toString(): String =
        "Params(data=$data, callback=$callback, metadata=$metadata, action=$action, " +
            "shouldHandleExpiration=$shouldHandleExpiration)"
}
