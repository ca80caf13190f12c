/*
 * Wraps a TaskInfo. Its own taskId defaults to empty and is separate from taskInfo.taskId.
 */
package com.welsavel.ignite.cl.aidl.client.models

class TaskInfoResponse constructor(
    val taskInfo: TaskInfo,
    taskId: String = "",
    partnerMetaData: String? = null
) : Response(
    taskId,
    partnerMetaData
)
