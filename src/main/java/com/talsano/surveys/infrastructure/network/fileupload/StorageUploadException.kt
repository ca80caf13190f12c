package com.talsano.surveys.infrastructure.network.fileupload

import com.talsano.surveys.infrastructure.network.HttpException

/**
 * Uploading a file to storage failed; carries only the storage response code.
 */
internal class StorageUploadException(
    responseCode: Int,
) : HttpException(responseCode)
