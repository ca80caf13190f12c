package com.welsavel.ignite.cl.aidl.client.models

/**
 * A finished install: the task and the installed application.
 */
class InstallationResponse(
    taskId: String,
    val application: Application,
    partnerMetaData: String? = null,
) : Response(taskId, partnerMetaData) {
    override fun toString(): String =
        "InstallationResponse(taskId=$taskId, application=$application, partnerMetaData=$partnerMetaData)"
}
