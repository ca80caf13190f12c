/*
 * Application record whose fields all default to null, so callers can supply any subset of them.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class Application(
    val applicationId: Int? = null,
    val uri: String? = null,
    val packageName: String? = null,
    val attributionDataStorageSuccess: Boolean? = null,
    val errorMessage: String? = null
)
