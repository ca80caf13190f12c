/*
 * Serializable pairing of a rejected file's file_uuid with a reason string, such as those listed
 * in FileUploadRejectionReason.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FileUploadRejectedFile(
    @SerialName("file_uuid") val fileUuid: String,
    val reason: String,
)
