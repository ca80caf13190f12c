/*
 * Converts upload-URL request bodies to JSON and JSON responses back, using the injected Json
 * instance.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import kotlinx.serialization.json.Json

internal class TalsanoFileUploadSerializer(
    private val jsonSerialization: Json,
) : FileUploadSerializer {

    override fun deserializeFileUploadUrlResponse(response: String): FileUploadUrlResponse {
        // Malformed JSON throws here; it propagates from a normal response, but a 409 error body
        // that fails to parse is treated as having no rejected list.
        return jsonSerialization.decodeFromString<FileUploadUrlResponse>(response)
    }

    override fun serializeFileUploadUrlRequestBody(body: FileUploadUrlRequestBody): String {
        return jsonSerialization.encodeToString<FileUploadUrlRequestBody>(body)
    }
}
