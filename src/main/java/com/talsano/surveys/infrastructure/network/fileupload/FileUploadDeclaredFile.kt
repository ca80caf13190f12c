/*
 * Serializable description of a file to upload, in which fileUuid and contentType map to the
 * snake_case keys file_uuid and content_type.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileUploadDeclaredFile(
    @SerialName("file_uuid") val fileUuid: String,
    val name: String,
    val size: Long,
    @SerialName("content_type") val contentType: String,
)
