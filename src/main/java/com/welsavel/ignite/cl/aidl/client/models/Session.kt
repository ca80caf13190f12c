package com.welsavel.ignite.cl.aidl.client.models

import app.json.JsonField

/**
 * The service's session; its token goes into each request's metadata as "clientToken".
 */
data class Session(
    @field:JsonField("token")
    val token: String,
)
