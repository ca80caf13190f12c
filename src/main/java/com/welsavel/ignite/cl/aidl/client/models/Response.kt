/*
 * Base response: a fixed task id plus mutable, nullable partner metadata passed up by subclasses.
 */
package com.welsavel.ignite.cl.aidl.client.models

open class Response(
    val taskId: String,
    var partnerMetaData: String? = null,
)
