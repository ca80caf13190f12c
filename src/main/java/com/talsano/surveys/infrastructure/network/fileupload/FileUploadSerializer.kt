/*
 * Converts upload URL payloads to and from strings, encoding the outgoing request body and
 * decoding the incoming response.
 */
package com.talsano.surveys.infrastructure.network.fileupload

internal interface FileUploadSerializer {

    fun serializeFileUploadUrlRequestBody(
        body: FileUploadUrlRequestBody,
    ): String

    fun deserializeFileUploadUrlResponse(response: String): FileUploadUrlResponse
}
