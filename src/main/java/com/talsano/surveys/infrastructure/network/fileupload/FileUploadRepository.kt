/*
 * Contract for a stateful upload manager: callers start batches with uploadFiles, retry failed
 * files by UUID and sweep staged files. None of these calls suspend or return anything, so callers
 * read the resulting per-file states from uploadStates.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import kotlinx.coroutines.flow.StateFlow

internal interface FileUploadRepository {

    val uploadStates: StateFlow<Map<String, FileUploadState>>

    fun uploadFiles(
        uploadContext: FileUploadContext,
        files: List<FileUploadDeclaredFile>,
    )

    fun retryFailedOf(fileUuids: List<String>)

    fun sweepStagedFiles()
}
