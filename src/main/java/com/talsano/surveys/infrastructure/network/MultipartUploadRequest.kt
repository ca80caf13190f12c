package com.talsano.surveys.infrastructure.network

import java.io.InputStream
import java.net.URI

/**
 * A multipart/form-data POST: the form [fields] first, then the file part of [contentLength]
 * bytes read from [openStream].
 */
class MultipartUploadRequest(
    val url: URI,
    val fields: Map<String, String>,
    val fileName: String,
    val contentType: String,
    val contentLength: Long,
    val openStream: () -> InputStream,
)
