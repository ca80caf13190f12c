/*
 * Holds the task id, expiration flag and metadata for ApiCommand kind 0, the only params type with
 * no caller callback.
 */
package app.session.commands

import android.os.Bundle
import app.proxy.reflection.CommandParams

class TaskParams(
    val taskId: String,
    val shouldHandleExpiration: Boolean,
    val metadata: Bundle) : CommandParams() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskParams) return false
        return taskId == other.taskId && metadata == other.metadata &&
            shouldHandleExpiration == other.shouldHandleExpiration
    }

    /**
     * Folds in metadata before the flag, although the constructor lists the flag first. For
     * example, taskId 1, metadata 2 and flag true give 33, then 1024.
     */
    override fun hashCode(): Int {
        var result = taskId.hashCode()
        result = result * 31 + metadata.hashCode()
        result = result * 31 + (if (shouldHandleExpiration) 1 else 0)
        return result
    }

    override fun toString(): String =
        "Params(taskId=$taskId, metadata=$metadata, shouldHandleExpiration=$shouldHandleExpiration)"
}
