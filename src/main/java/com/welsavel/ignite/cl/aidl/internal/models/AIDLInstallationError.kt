package com.welsavel.ignite.cl.aidl.internal.models

import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

/**
 * An install or action failure as the service sends it; with [applicationsList] it names each
 * application that failed.
 */
class AIDLInstallationError(
    code: Int,
    message: String?,
    taskId: String? = null,
    partnerMetaData: String? = null,
    val applicationsList: List<Application>? = null,
) : Error(code, message, taskId, partnerMetaData) {
    fun toInstallationError(): InstallationError =
        InstallationError(code, message, taskId, partnerMetaData)
}
