package com.welsavel.ignite.cl.aidl.client.models

/**
 * Progress of a running task.
 */
interface Progress {
    val value: Double
    val action: Int
    val partnerMetaData: String?
}
