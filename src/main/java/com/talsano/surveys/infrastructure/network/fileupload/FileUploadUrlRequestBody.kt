/*
 * Serializable request body that carries a response UUID, a point id and the list of declared
 * files.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FileUploadUrlRequestBody(
    @SerialName("response_uuid") val responseUuid: String,
    @SerialName("point_id") val pointId: Long,
    val files: List<FileUploadDeclaredFile>,
)

/**
 * Callers that hold a context pass only the files, and the response UUID and point id are copied
 * from that context.
 */
internal fun FileUploadContext.toRequestBody(files: List<FileUploadDeclaredFile>) =
    FileUploadUrlRequestBody(
        responseUuid = responseUuid,
        pointId = pointId,
        files = files,
    )
