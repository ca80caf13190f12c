package com.talsano.surveys.infrastructure.network.fileupload

import H7.m0

internal interface FileUploadRepository {

    val uploadStates: m0

    /**
     * Not suspend and returns nothing, so this call reports no upload result.
     */
    fun uploadFiles(
        uploadContext: FileUploadContext,
        files: List<FileUploadDeclaredFile>,
    )

    fun retryFailedOf(fileUuids: List<String>)

    fun sweepStagedFiles()
}
