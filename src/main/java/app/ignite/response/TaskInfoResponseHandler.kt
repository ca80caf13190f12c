/*
 * Handles the task-info reply. An error is logged and passed to deliverError together with the
 * listener and callback. A success message is decoded in two layers: first the outer Data, then
 * its jsonData as a TaskInfo, which is finished as a TaskInfoResponse.
 */
package app.ignite.response

import app.core.CommandCompleteListener
import json.JsonObjectFactory
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.google.firebase.crashlytics.internal.common.IgniteLogger

/**
 * Handles the getTaskInfo reply: onError reports failure, onDebug carries the task's info.
 */
class TaskInfoResponseHandler(
    private val logger: IgniteLogger?,
    private val listener: CommandCompleteListener,
    private val callback: IResponseCallback<Any?, Any?, Any?>?,
    handledErrorsEnabled: Boolean
) : TaskInstallerBase(handledErrorsEnabled) {

    override fun onError(message: String?) {
        logger?.report("Get task info error ", message)
        deliverError(message, listener, callback)
    }

    override fun onDebug(message: String?) {
        logger?.report("Get task info succeeded ", message)
        // A null success message returns here, so this handler tells neither the callback nor the
        // listener.
        if (message == null) return
        val data = Data.fromJson(message)
        val taskInfo = JsonObjectFactory.fromJson(data.jsonData, TaskInfo::class)
        // The task id from Data is used first; when it is null, the TaskInfo's own id is used.
        finishWithResponse(TaskInfoResponse(taskInfo, data.taskId ?: taskInfo.taskId, data.partnerMetadata), callback, listener)
    }
}
