/*
 * Serializable upload target: a file UUID, the URL to upload to, and a string-to-string map of
 * fields.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FileUploadTarget(
    @SerialName("file_uuid") val fileUuid: String,
    @SerialName("upload_url") val uploadUrl: String,
    val fields: Map<String, String>,
)
