/*
 * Task record with a required id and integer status. Application, progress value and partner
 * metadata default to null, and each field carries a JsonField key.
 */
package com.welsavel.ignite.cl.aidl.client.models

import app.json.JsonField

data class TaskInfo(
    @field:JsonField("taskId")
    val taskId: String,

    @field:JsonField("status")
    val status: Int,

    @field:JsonField("application")
    val application: Application? = null,

    @field:JsonField("progressValue")
    val progressValue: Double? = null,

    @field:JsonField("partnerMetadata")
    val partnerMetadata: String? = null
)
