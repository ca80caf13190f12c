/*
 * Wraps an Application to send with an optional task id, which defaults to null.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationRequestData(
    val data: Application,
    val taskId: String? = null,
)
