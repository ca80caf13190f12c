/*
 * Holds the task id, callback, metadata and expiration flag for the task-callback call made by
 * ApiCommand kind 5. This params type has no action Bundle.
 */
package app.session.commands

import android.os.Bundle
import app.proxy.reflection.CommandParams

class TaskCallbackParams(
    val taskId: String,
    val callback: com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback<*, *, *>?,
    val metadata: Bundle,
    val shouldHandleExpiration :Boolean
) : CommandParams() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskCallbackParams) return false
        return taskId == other.taskId && callback == other.callback && metadata == other.metadata &&
            shouldHandleExpiration == other.shouldHandleExpiration
    }

    /**
     * Seeded from taskId. For example, taskId hash 1, null callback, metadata hash 2 and flag true
     * give 31, 963, then 29854.
     */
    override fun hashCode(): Int {
        var result = taskId.hashCode()
        result = result * 31 + (callback?.hashCode() ?: 0)
        result = result * 31 + metadata.hashCode()
        result = result * 31 + (if (shouldHandleExpiration) 1 else 0)
        return result
    }

    override fun toString(): String =
        "Params(taskId=$taskId, callback=$callback, metadata=$metadata, " +
            "shouldHandleExpiration=$shouldHandleExpiration)"
}
