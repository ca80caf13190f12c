package com.welsavel.ignite.cl.aidl.client.models.error

import com.welsavel.ignite.cl.aidl.client.models.Application

/**
 * Represents specific errors encountered during application installation processes.
 *
 * This class extends the base [Error] class and provides detailed information about
 * installation failures including the application that failed to install and any
 * relevant error data. Contains both general error information and installation-specific
 * context for comprehensive error handling and troubleshooting.
 */
class InstallationError(
    code: Int,
    message: String?,
    taskId: String? = null,
    partnerMetaData: String? = null,
    var application: Application? = null,
    val errorData: ErrorData? = null,
) : Error(code, message, taskId, partnerMetaData) {

    /**
     * Additional error-specific data that may provide context about the failure.
     *
     * @param invalidInputData Details about any invalid input that caused the error,
     *                        or null if not applicable
     */
    data class ErrorData(val invalidInputData: String? = null)
}
