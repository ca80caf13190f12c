package com.welsavel.ignite.cl.aidl.client.callbacks

import com.welsavel.ignite.cl.aidl.client.models.TaskInfo

/**
 * Reply of one service call: a response model [R], an error model [E] and a progress model [P].
 * The service may first tell that it scheduled, then started, the call's task.
 */
interface IResponseCallback<R, E, P> {
    fun onSuccess(response: R)

    fun onError(error: E)

    fun onProgress(progress: P)

    fun onTaskScheduled(taskInfo: TaskInfo) {}

    fun onTaskStarted(taskInfo: TaskInfo) {}
}
