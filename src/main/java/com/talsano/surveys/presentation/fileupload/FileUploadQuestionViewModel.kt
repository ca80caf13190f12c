/*
 * Runs a file upload question in two steps: a selection step holds the picked files with their
 * staging and error state, and an upload step sends the attached files when the page submits.
 * Changes from both steps feed one combined flow. On each change it forwards a pending upload
 * submit request, then fires the content and validation callbacks. interceptSubmit decides whether
 * the page's submit waits for the upload, and the answer lists attached files only. Saved state
 * keeps the selection and, on a rebuild, an upload hold that is handed to the upload step only
 * when the page attaches the question.
 */
package com.talsano.surveys.presentation.fileupload

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import androidx.core.os.bundleOf

import app.diagnostics.PlatformCompat

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.fileUpload.SurveyPointFileUploadSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadContext
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadDeclaredFile
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadRepository
import com.talsano.surveys.platform.files.FileUploadStore
import com.talsano.surveys.presentation.fileupload.micro.MicroSurveyPointFileUploadContentView
import com.talsano.surveys.presentation.page.DisposableQuestion
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.SubmitInterceptingQuestion
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.AppStateProvider
import com.talsano.surveys.utils.MonotonicTimeProvider
import com.talsano.surveys.utils.QuestionValidationStateBuilder

import kotlinx.coroutines.SupervisorJob

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * savedState and isRebuild are read once, during init. fileUploadContextProvider is called on each
 * submit, so a context that becomes available later is still used.
 */
internal class FileUploadQuestionViewModel(
    override val surveyPoint: SurveyQuestionSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
    rules: FileUploadRules,
    fileUploadStore: FileUploadStore,
    fileUploadRepository: FileUploadRepository,
    private val fileUploadContextProvider: () -> FileUploadContext?,
    monotonicTimeProvider: MonotonicTimeProvider,
    appStateProvider: AppStateProvider,
    private val logger: SdkLogger,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    savedState: Bundle? = null,
    isRebuild: Boolean = false,
) : QuestionViewModel,
    DisposableQuestion,
    SubmitInterceptingQuestion {

    override val pointId: Long = surveyPoint.id

    override val answerType: SurveyAnswerType = SurveyAnswerType.FILE_UPLOAD

    /**
     * Invoked after every change from either step, together with onValidationChanged.
     */
    var onContentChanged: (() -> Unit)? = null

    /** Asks the page to show the file picker. */
    var onShowFilePickerRequested: ((FilePickerRequest) -> Unit)? = null

    override var onAutoSubmitRequested: (() -> Unit)? = null
    /**
     * Invoked from onStateChanged when the upload step has flagged a submit request.
     */
    override var onSubmitRequested: (() -> Unit)? = null
    override var onValidationChanged: (() -> Unit)? = null

    /**
     * The SupervisorJob keeps one failing child from cancelling the scope, and with it the step
     * observation. dispose cancels the whole scope.
     */
    private val coroutineScope = CoroutineScope(mainDispatcher + SupervisorJob())

    // Step 1, selecting files.
    private val selectionStep: FileSelectionStep = FileSelectionStep(
        settings,
        rules,
        fileUploadStore,
        { uploadStep.status.isHolding },
        coroutineScope,
    )

    // Step 2, uploading selected files.
    private val uploadStep: FileUploadStep = FileUploadStep(
        settings = settings,
        fileUploadRepository = fileUploadRepository,
        selection = selectionStep.state,
        monotonicTimeProvider = monotonicTimeProvider,
        appStateProvider = appStateProvider,
    )

    /** Taken from the saved state in [restoreFromSavedState], used in [onAttachedToPage]. */
    private var restoredUploadHold: UploadHold? = null

    /**
     * Restoring runs before observeStepChanges starts collecting, so the first combined emission
     * already sees the restored selection.
     */
    init {
        selectionStep.onShowFilePickerRequested = { request ->
            onShowFilePickerRequested?.invoke(request)
        }
        restoreFromSavedState(savedState = savedState, isRebuild = isRebuild)
        observeStepChanges()
        // The question is still built when no file type is accepted. allowsFileSelection also
        // hides the mandatory label and feeds validation.
        if (!selectionStep.allowsFileSelection) {
            logger.warn(
                tag = "Presentation",
                message = "File upload point $pointId accepts no file type",
            )
        }
    }

    /** The declared files to upload, built from the attached items only. */
    private fun buildDeclaredFiles(): List<FileUploadDeclaredFile> {
        // Reads attachedFiles rather than files, which is the list the view shows, so only
        // attached items are declared.
        val attachedFiles = selectionStep.state.value.attachedFiles
        return attachedFiles.map { item ->
            FileUploadDeclaredFile(
                fileUuid = item.fileUuid,
                name = item.name,
                size = item.size,
                contentType = item.contentType,
            )
        }
    }

    /**
     * Evaluated on every access, and the cast throws if the point carries another settings type.
     * The selectionStep initializer reads it before this declaration, which works only because a
     * getter has no backing field to initialize.
     */
    private val settings: SurveyPointFileUploadSettings
        get() = surveyPoint.settings as SurveyPointFileUploadSettings

    private fun observeStepChanges() {
        // The combined values are discarded, so the flow serves only as a trigger. combine waits
        // until both sources have emitted once.
        combine(selectionStep.state, uploadStep.statusChanges) { _, _ -> }.onEach {
            onStateChanged()
        }.launchIn(coroutineScope)
    }

    /**
     * Runs on every change of [selectionStep] or [uploadStep]: submits if the upload step
     * requested it, then notifies content and validation changes.
     */
    private fun onStateChanged() {
        // The flag is consumed before the page handler runs, so a state change caused by that
        // handler does not submit a second time.
        if (uploadStep.status.isSubmitRequested) {
            uploadStep.onSubmitRequestConsumed()
            onSubmitRequested?.invoke()
        }
        onContentChanged?.invoke()
        onValidationChanged?.invoke()
    }

    private fun restoreFromSavedState(
        savedState: Bundle?,
        isRebuild: Boolean,
    ) {
        // Without a saved state, both steps keep their initial state and there is no hold to
        // restore.
        if (savedState == null) return
        val restoredState =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PlatformCompat.readSavedState(savedState) as FileUploadContentSavedState?
            } else {
                // The safe cast yields null for a missing entry or another type, which skips
                // restoring entirely.
                savedState.getParcelable<Parcelable>(SAVED_STATE) as? FileUploadContentSavedState
            }

        restoredState?.let {
            // A rebuild keeps the saved error as it was. A fresh restore drops it, so an old
            // message such as a rejected file is not shown again.
            val state = restoredState.selection.let { selectionState ->
                if (isRebuild) {
                    selectionState
                } else {
                    selectionState.copy(error = null)
                }
            }
            selectionStep.restore(state)
            // The hold survives only a rebuild. It is kept here until onAttachedToPage, not passed
            // to uploadStep straight away.
            restoredUploadHold = if (isRebuild) it.uploadHold else null
        }
    }

    // DisposableQuestion.

    override fun dispose() {
        // After this the combined flow stops, and no callback fires from later step changes.
        coroutineScope.cancel()
    }

    // QuestionViewModel.

    override val answer: List<SurveyAnswer> get() {
        val declared = buildDeclaredFiles()
        // No attached files gives an empty list, not one answer with an empty file list.
        if (declared.isEmpty()) return emptyList()
        return listOf(
            SurveyAnswer().apply {
                files = declared
            }
        )
    }

    override val validationState: QuestionValidationState
        get() = computeValidationState()

    private fun computeValidationState(): QuestionValidationState {
        val value = selectionStep.state.value
        // Computed fresh on each read. Staging a file or an upload that blocks submit are passed
        // on separately from whether any file is attached.
        return QuestionValidationStateBuilder.buildFileUploadValidationState(
            pointSettings = settings,
            isAnyFileAttached = value.attachedFiles.isNotEmpty(),
            allowsFileSelection = selectionStep.allowsFileSelection,
            isStagingFile = value.isStaging,
            isBlockedByUpload = uploadStep.status.blocksSubmit,
        )
    }

    @Suppress("ReturnCount")
    override fun interceptSubmit(): Boolean {
        // While the upload step holds, the submit is intercepted.
        if (uploadStep.status.isHolding) return true
        // Returning true makes the page wait for the upload instead of submitting now.
        val declaredFilesList = buildDeclaredFiles()
        // With no attached files, the normal submit goes ahead and the upload step is never
        // started.
        if (declaredFilesList.isEmpty()) return false // Nothing to upload.
        val context = fileUploadContextProvider()
        // Without a context, submit proceeds without uploading, even though the answer still
        // declares the files.
        if (context == null) {
            logger.warn(
                tag = "FileUpload",
                message = "No upload context for point $pointId, its files are not uploaded",
            )
            return false
        }
        // The binding shows the selection error ahead of the upload status error, so it is cleared
        // here to let an upload error show.
        selectionStep.clearError()
        // Whether the submit is intercepted now depends on the upload step's result.
        return uploadStep.submit(context, declaredFilesList)
    }

    /**
     * Stores the selection including its error. restoreFromSavedState later decides whether to
     * keep that error and the hold.
     */
    override fun toSavedState(): Bundle = bundleOf(
        SAVED_STATE to FileUploadContentSavedState(
            selection = selectionStep.state.value,
            uploadHold = uploadStep.currentHold,
        ),
    )

    // View model API.

    val bindingData: MicroSurveyPointFileUploadContentView.BindingData
        get() = buildBindingData()

    private fun buildBindingData(): MicroSurveyPointFileUploadContentView.BindingData {
        val value = selectionStep.state.value
        val status = uploadStep.status
        // Reads both states once, so every field comes from the same snapshot. For example, a
        // selection error and an upload error at once show only the selection error.
        return MicroSurveyPointFileUploadContentView.BindingData(
            questionHeaderBindingData = QuestionHeaderBindingData.Factory.create(
                resolvedTexts = resolvedTexts,
                showQuestionLabel = surveyPoint.isMandatory && selectionStep.allowsFileSelection,
                pointImage = surveyPoint.surveyPointImage,
            ),
            files = value.files,
            isAddFileVisible = selectionStep.isAddFileVisible,
            isAddFileEnabled = selectionStep.canAddMoreFiles,
            addFileLabel = resolvedTexts.addFileLabel,
            uploadingLabel = resolvedTexts.uploadingLabel,
            stillUploadingLabel = resolvedTexts.stillUploadingLabel,
            isUploading = status.isUploading,
            isStillUploading = status.isStillUploading,
            areFilesLocked = status.isHolding,
            error = value.error ?: status.error,
        )
    }

    /**
     * These view events go straight to the selection step. The page is then updated through the
     * combined flow, not by return values.
     */
    fun onAddFileRequested() = selectionStep.onAddFileRequested()

    fun onFilePicked(pickedFile: PickedFile) = selectionStep.onFilePicked(pickedFile)

    fun onFileRemoved(fileUuid: String) = selectionStep.onFileRemoved(fileUuid)

    fun onFilePickFailed() = selectionStep.onFilePickFailed()

    /** Restores the upload hold kept from the saved state, if any. */
    override fun onAttachedToPage() = uploadStep.restore(restoredUploadHold)

    /**
     * The one key used both to write the saved state and to read it back below API 33.
     */
    private companion object {
        const val SAVED_STATE = "SAVED_STATE"
    }
}
