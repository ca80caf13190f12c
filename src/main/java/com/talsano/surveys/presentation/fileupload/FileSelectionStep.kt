/*
 * Tracks the files picked for one file upload question and the current selection error in a
 * StateFlow, and stages each accepted file asynchronously through the upload store. A pick passes
 * the lock, file limit, duplicate, type and size checks before it is added as a Staging item. When
 * staging finishes, that item is either replaced by an attached item or removed with an error.
 * Removing a file cancels its in-flight staging or discards its staged copy, and restore rebuilds
 * the list from a saved state.
 */
package com.talsano.surveys.presentation.fileupload

import com.talsano.surveys.entities.survey.questions.question.fileUpload.SurveyPointFileUploadSettings
import com.talsano.surveys.platform.files.FileUploadStore
import com.talsano.surveys.platform.files.StagingResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the files picked for a file upload question and the file-selection error,
 * staging each picked file through [FileUploadStore].
 */
internal class FileSelectionStep(
    private val settings: SurveyPointFileUploadSettings,
    private val rules: FileUploadRules,
    private val fileUploadStore: FileUploadStore,
    private val isLocked: () -> Boolean,
    private val coroutineScope: CoroutineScope,
) {
    private val _state = MutableStateFlow(FileSelectionState(emptyList(), null))
    val state: StateFlow<FileSelectionState> = _state.asStateFlow()

    var onShowFilePickerRequested: ((FilePickerRequest) -> Unit)? = null

    /**
     * Refers only to the most recently launched staging job, which removal of a staging item
     * cancels.
     */
    private var stagingJob: Job? = null
    private val files: List<FileUploadItem> get() = state.value.files

    val isAddFileVisible: Boolean
        get() = allowsFileSelection && !isLocked() && !isFileLimitReached()

    /**
     * Also blocks adding while the state reports a file as staging, so picks start at most one
     * staging job at a time.
     */
    val canAddMoreFiles: Boolean
        get() = isAddFileVisible && !state.value.isStaging

    fun onAddFileRequested() {
        if (!canAddMoreFiles) return
        onShowFilePickerRequested?.invoke(
            FilePickerRequestFactory.create(
                settings.acceptedCategories,
                rules
            )
        )
    }

    fun onFilePicked(pickedFile: PickedFile) {
        if (!canAddMoreFiles) return
        // A uri already in the list is ignored silently, with no error shown.
        if (files.any { it.uri == pickedFile.uri }) return
        val resolvedContentType = pickedFile.contentType
        // A missing content type is treated the same as a rejected type.
        if (resolvedContentType == null || !isTypeAccepted(
                pickedFile.name,
                resolvedContentType
            )
        ) {
            showError(FileUploadError.FileTypeInvalid)
            return
        }
        // An unknown size skips this check, and staging still enforces the same maxFileSizeBytes
        // limit by reporting OverLimit.
        pickedFile.size?.let { size ->
            if (size > rules.maxFileSizeBytes) {
                showError(FileUploadError.FileTooLarge(rules.maxFileSizeBytes))
                return
            }
        }
        stageFile(pickedFile.toStaging(resolvedContentType))
    }

    fun onFilePickFailed() {
        if (isLocked()) return
        showError(FileUploadError.FileUnreadable)
    }

    fun onFileRemoved(fileUuid: String) {
        if (isLocked()) return
        val item = files.find { it.fileUuid == fileUuid } ?: return
        if (item is FileUploadItem.Staging) {
            cancelStagingAndDiscard(fileUuid)
        } else {
            discardStagedCopy(fileUuid)
        }
        // Removal also clears any shown error.
        _state.update { FileSelectionState(it.files - item, null) }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    fun restore(saved: FileSelectionState) {
        // Only attached files are restored directly; the first file still staging is staged again.
        _state.value = saved.copy(files = saved.attachedFiles)
        saved.files.filterIsInstance<FileUploadItem.Staging>()
            .firstOrNull()?.let { stageFile(it) }
    }

    private fun stageFile(file: FileUploadItem.Staging) {
        // The item is listed before staging begins, so it shows up at once and counts toward the
        // file limit while the job runs.
        addFile(file)
        stagingJob = coroutineScope.launch {
            val outcome = fileUploadStore.stage(file.uri, file.fileUuid, rules.maxFileSizeBytes)
            when (outcome) {
                is StagingResult.Staged -> replaceFile(file, file.toAttached(outcome.sizeBytes))
                StagingResult.OverLimit -> discardFile(file, FileUploadError.FileTooLarge(rules.maxFileSizeBytes))
                StagingResult.Empty -> discardFile(file, FileUploadError.FileEmpty)
                StagingResult.Unreadable -> discardFile(file, FileUploadError.FileUnreadable)
            }
        }
    }

    val allowsFileSelection: Boolean
        get() = rules.allowsFileSelectionFor(settings.acceptedCategories)

    /**
     * Staging items count too. For example, with maxFiles 3, two attached files plus one staging
     * file hide the add action.
     */
    private fun isFileLimitReached(): Boolean = files.size >= settings.maxFiles

    private fun addFile(file: FileUploadItem) {
        _state.update { FileSelectionState(it.files + file, null) }
    }

    private fun replaceFile(oldFile: FileUploadItem, newFile: FileUploadItem) {
        // The attached item is appended to the end of the list instead of taking the old item's
        // position.
        _state.update { if (oldFile in it.files) it.copy(files = it.files - oldFile + newFile) else it }
    }

    private fun discardFile(file: FileUploadItem, reason: FileUploadError) {
        _state.update { FileSelectionState(it.files - file, reason) }
    }

    private fun showError(error: FileUploadError) {
        _state.update { it.copy(error = error) }
    }

    private fun discardStagedCopy(fileUuid: String) {
        coroutineScope.launch {
            fileUploadStore.discard(fileUuid)
        }
    }

    private fun cancelStagingAndDiscard(fileUuid: String) {
        // The job is captured before launching, so the coroutine cancels the job that existed at
        // removal time. Joining it makes sure staging has stopped before the store discards the
        // copy.
        val staging = stagingJob
        coroutineScope.launch {
            staging?.cancel()
            staging?.join()
            fileUploadStore.discard(fileUuid)
        }
    }

    private fun isTypeAccepted(name: String?, contentType: String): Boolean =
        rules.accepts(settings.acceptedCategories, name.orEmpty(), contentType)
}
