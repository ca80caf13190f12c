package com.talsano.surveys.infrastructure.network.fileupload

import kotlinx.serialization.Serializable

/**
 * Response from requesting upload URLs: the storage targets for accepted files in [uploads]
 * and the files the backend declined in [rejected].
 *
 * An HTTP 409 whose body carries a non-empty [rejected] list is also read as a
 * [FileUploadUrlResponse] by [TalsanoFileUploadApi.requestFileUploadUrls] instead of
 * re-throwing the exception.
 */
@Serializable
internal data class FileUploadUrlResponse(
    /** Storage targets for the accepted files. */
    val uploads: List<FileUploadTarget>?,
    val rejected: List<FileUploadRejectedFile>?,
)
