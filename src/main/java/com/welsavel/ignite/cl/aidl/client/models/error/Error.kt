package com.welsavel.ignite.cl.aidl.client.models.error

/**
 * An error reply of the service: code 1 method unavailable, 14 session expired, 23 bad metadata,
 * 24 bad input, 25 not connected.
 */
open class Error(
    val code: Int,
    val message: String?,
    var taskId: String? = null,
    var partnerMetaData: String? = null,
) {
    override fun toString(): String =
        "Error(code=$code, message=$message, taskId=$taskId, partnerMetaData=$partnerMetaData)"
}
