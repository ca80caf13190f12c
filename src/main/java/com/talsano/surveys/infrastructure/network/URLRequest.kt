package com.talsano.surveys.infrastructure.network

import java.net.URI

/**
 * One JSON call: [serializedBody] is sent as the request body when not null.
 */
data class URLRequest(
    val url: URI,
    val method: String,
    val serializedBody: String?,
)
