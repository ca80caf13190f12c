package com.talsano.surveys.presentation.fileupload

import android.os.Parcelable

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

    /**
     * Same fields as Staging plus size in bytes, so an item can only become Attached once its size
     * is known.
     */
    @Parcelize
    data class Attached(
        override val fileUuid: String,
        override val uri: String,
        override val name: String,
        override val contentType: String,
        val size: Long
    ) : FileUploadItem
}
