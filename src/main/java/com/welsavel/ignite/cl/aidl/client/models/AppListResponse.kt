/*
 * Response with a non-null summary list; the task id defaults to empty and partner metadata to
 * null.
 */
package com.welsavel.ignite.cl.aidl.client.models

class AppListResponse(
    val appList: List<ApplicationSummary>,
    taskId: String = "",
    partnerMetaData: String? = null
) : Response(taskId, partnerMetaData)
