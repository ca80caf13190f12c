/*
 * Holds the inputs for the plain data call made by ApiCommand kind 1: a data string, the caller's
 * callback, metadata, action and the expiration flag.
 */
package app.session.commands

import android.os.Bundle
import app.proxy.reflection.CommandParams

class DataParams(
    val data: String,
    val callback: com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback<*, *, *>?,
    val metadata: Bundle,
    val action: Bundle,
    val shouldHandleExpiration: Boolean
) : CommandParams() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataParams) return false
        return data == other.data && callback == other.callback && metadata == other.metadata &&
            action == other.action && shouldHandleExpiration == other.shouldHandleExpiration
    }

    /**
     * Each field is added after multiplying by 31. For example, data hash 1, null callback,
     * metadata 2, action 3 and flag false give 31, 963, 29856, then 925536.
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
