/*
 * Turns a FileUploadError into a localized string read from app resources through the given
 * Context. Six cases return a fixed string. FileTooLarge instead passes its byte limit through
 * FileUploadUtils.formatMegabytes as the format argument of its string.
 */
@file:JvmName("FileUploadErrorKt")

package com.talsano.surveys.presentation.fileupload

import android.content.Context

import com.talsano.surveys.R

/**
 * The when has no else branch, so it must stay exhaustive over the sealed interface; adding a new
 * error case will not compile until a branch is added here.
 */
internal fun FileUploadError.toUserMessage(context: Context): String = when (this) {
    FileUploadError.UploadRejectedAsTooLarge ->
        context.getString(R.string.talsano_micro_file_upload_error_upload_rejected_too_large)
    FileUploadError.UploadFailed ->
        context.getString(R.string.talsano_micro_file_upload_error_upload_failed)
    FileUploadError.NetworkUnavailable ->
        context.getString(R.string.talsano_micro_file_upload_error_network_unavailable)
    FileUploadError.FileEmpty ->
        context.getString(R.string.talsano_micro_file_upload_error_file_empty)
    FileUploadError.FileTypeInvalid ->
        context.getString(R.string.talsano_micro_file_upload_error_file_type_invalid)
    FileUploadError.FileUnreadable ->
        context.getString(R.string.talsano_micro_file_upload_error_file_unreadable)
    is FileUploadError.FileTooLarge ->
        context.getString(
            R.string.talsano_micro_file_upload_error_file_too_large,
            FileUploadUtils.formatMegabytes(maxFileSizeBytes),
        )
}
