/*
 * A chosen file moves through two states. PickedFile.toStaging creates a Staging item with a fresh
 * random UUID before its size is known. toAttached then copies that item into an Attached item
 * that also carries the byte size.
 */
package com.talsano.surveys.presentation.fileupload

import android.os.Parcelable
import java.util.UUID

import kotlinx.parcelize.Parcelize

internal sealed interface FileUploadItem : Parcelable {
    val fileUuid: String
    val uri: String
    val name: String
    val contentType: String

    @Parcelize
    data class Staging(
        override val fileUuid: String,
        override val uri: String,
        override val name: String,
        override val contentType: String
    ) : FileUploadItem

    @Parcelize
    data class Attached(
        override val fileUuid: String,
        override val uri: String,
        override val name: String,
        override val contentType: String,
        val size: Long
    ) : FileUploadItem
}

/**
 * Copies all four shared fields unchanged, so the UUID assigned at staging stays with the file
 * once it is attached.
 */
internal fun FileUploadItem.Staging.toAttached(sizeBytes: Long): FileUploadItem.Attached =
    FileUploadItem.Attached(
        fileUuid = fileUuid,
        uri = uri,
        name = name,
        contentType = contentType,
        size = sizeBytes,
    )

/**
 * Each call makes a new random UUID, so picking the same file twice yields two items with
 * different fileUuid values.
 */
internal fun PickedFile.toStaging(contentType: String): FileUploadItem.Staging = FileUploadItem.Staging(
    fileUuid = UUID.randomUUID().toString(),
    uri = uri,
    name = name,
    contentType = contentType,
)
