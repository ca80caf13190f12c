/*
 * Carries a list of package names and passes taskId (default empty) and partnerMetaData on to
 * Response.
 */
package com.welsavel.ignite.cl.aidl.client.models

class AppsPackagesResponse(
    val packages: List<String>,
    taskId: String = "",
    partnerMetaData: String? = null,
) : Response(taskId, partnerMetaData)
