/*
 * Response carrying optional details, summary and metadata; the task id defaults to empty and
 * partner metadata to null.
 */
package com.welsavel.ignite.cl.aidl.client.models

class AppDetailsResponse(
    val appDetails: ApplicationDetails?,
    val appSummary: ApplicationSummary?,
    val appMetadata: ApplicationMetaData?,
    taskId: String = "",
    partnerMetaData: String? = null
) : Response(taskId, partnerMetaData)
