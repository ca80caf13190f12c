/*
 * Seven parcelable reasons a file cannot be attached or uploaded; only FileTooLarge carries data,
 * and toUserMessage turns each case into respondent-facing text.
 */
package com.talsano.surveys.presentation.fileupload

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Reasons shown to the respondent when a file cannot be attached / uploaded.
 */
internal sealed interface FileUploadError : Parcelable {

    /**
     * The field holds the allowed limit, not the rejected file's size, and the message shows it in
     * megabytes.
     */
    @Parcelize
    data class FileTooLarge(val maxFileSizeBytes: Long) : FileUploadError

    @Parcelize
    data object FileEmpty : FileUploadError

    @Parcelize
    data object FileTypeInvalid : FileUploadError

    @Parcelize
    data object FileUnreadable : FileUploadError

    @Parcelize
    data object UploadRejectedAsTooLarge : FileUploadError

    @Parcelize
    data object UploadFailed : FileUploadError

    @Parcelize
    data object NetworkUnavailable : FileUploadError
}
