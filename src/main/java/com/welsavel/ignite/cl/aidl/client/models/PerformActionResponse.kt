package com.welsavel.ignite.cl.aidl.client.models

/**
 * A finished package action: the task and the application it acted on.
 */
class PerformActionResponse(
    taskID: String,
    val application: Application,
    partnerMetaData: String? = null,
) : Response(taskID, partnerMetaData) {
    override fun toString(): String =
        "PerformActionResponse(taskId=$taskId, application=$application, partnerMetaData=$partnerMetaData)"
}
