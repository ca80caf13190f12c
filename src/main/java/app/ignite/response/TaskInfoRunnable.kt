package app.ignite.response

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo

/**
 * Tells [callback] that the service scheduled (kind 0) or started (kind 1) the task [taskInfo].
 */
class TaskInfoRunnable(
    private val callback: IResponseCallback<Any?, Any?, Any?>?,
    private val taskInfo: TaskInfo,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (kind == 0) callback?.onTaskScheduled(taskInfo) else callback?.onTaskStarted(taskInfo)
    }
}
