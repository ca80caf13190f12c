/*
 * Holds a retry policy; the default turns on both retry flags and sets every count to zero.
 */
package com.welsavel.ignite.cl.aidl.client.common

data class RequestConfig @JvmOverloads constructor(
    val retryPolicy: RetryPolicy = RetryPolicy.Builder().build()
) {

    companion object {
        const val METADATA_REQUEST_CONFIG_KEY = "requestConfig"
    }
}
