/*
 * Installation progress snapshot; status defaults to zero and message may be null.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class AIDLInstallationProgress(

    val value: Double,

    val action: Int,

    val status: Int = 0,

    val message: String?

)
