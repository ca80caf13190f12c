package com.talsano.surveys.presentation.fileupload

import java.util.UUID

fun FileUploadItem.Staging.toAttached(sizeBytes: Long): FileUploadItem.Attached =
    FileUploadItem.Attached(
        fileUuid = fileUuid,
        uri = uri,
        name = name,
        contentType = contentType,
        size = sizeBytes,
    )

/**
 * Each call draws a new random UUID, so picking the same file twice yields two separate items.
 */
fun PickedFile.toStaging(contentType: String): FileUploadItem.Staging = FileUploadItem.Staging(
    fileUuid = UUID.randomUUID().toString(),
    uri = uri,
    name = name,
    contentType = contentType,
)
