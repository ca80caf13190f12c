/*
 * Holds the inputs for the retry call made by ApiCommand kind 6. It has the same five fields as
 * DataParams, but equality is limited to its own class.
 */
package app.session.commands

import android.os.Bundle
import app.proxy.reflection.CommandParams

class DataRetryParams(
    val data: String,
    val callback: com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback<*, *, *>?,
    val metadata: Bundle,
    val action: Bundle,
    val shouldHandleExpiration :Boolean
) : CommandParams() {

    /**
     * An instance of DataParams with identical fields is still unequal here, because of the type
     * check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataRetryParams) return false
        return data == other.data && callback == other.callback && metadata == other.metadata &&
            action == other.action && shouldHandleExpiration == other.shouldHandleExpiration
    }

    /**
     * Same fold as the other data params: data hash 2, null callback, metadata 0, action 0 and
     * flag true give 62, 1922, 59582, then 1847043.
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
