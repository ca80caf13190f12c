package com.talsano.surveys.presentation.fileupload

import com.talsano.surveys.entities.survey.questions.question.fileUpload.SurveyPointFileUploadSettings
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadContext
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadDeclaredFile
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadRepository
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadState
import com.talsano.surveys.utils.AppStateProvider
import com.talsano.surveys.utils.MonotonicTimeProvider
import com.talsano.surveys.utils.appStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Per-step controller for the awaited-upload UX of a file-upload question. A step with a
 * mandatory question and a positive `maxUploadWaitMs` asks the respondent to wait for their
 * attachments' upload before advancing on submit; this class owns that wait.
 *
 * Aggregate status is driven by the [UploadHold] the step has registered — there is no
 * separate waiting/timer state to reconcile against it.
 */
internal class FileUploadStep(
        private val settings: SurveyPointFileUploadSettings,
        private val fileUploadRepository: FileUploadRepository,
        private val selection: StateFlow<FileSelectionState>,
        private val monotonicTimeProvider: MonotonicTimeProvider,
        private val appStateProvider: AppStateProvider,
) {

    /**
     * The step's currently registered hold on submit — the single source of truth for the wait UI
     * and wait window. On a step that does not wait for uploads this becomes [UploadHold.Released]
     * on submit while uploads still run in the background.
     */
    private val uploadHold: MutableStateFlow<UploadHold> = MutableStateFlow(UploadHold.Idle)

    /**
     * Whether the current hold's deadline has elapsed. Re-evaluates whenever [uploadHold]
     * changes; a [UploadHold.Holding] hold additionally emits `true` once its deadline passes.
     * All time sources are [elapsedTimeMillis]. Collected by [statusChanges], which is the
     * externally observable surface of the step.
     */
    private val waitElapsed: Flow<Boolean> = uploadHold.flatMapLatest { current -> trackWaitElapsed(current) }

    /**
     * Whether the device has network. Live, so regaining network re-fires status
     * changes via [statusChanges]. Used to flag an in-progress upload while offline
     * ([FileUploadError.NetworkUnavailable]).
     */
    private val networkAvailability: Flow<Boolean> = appStateProvider
            .appStateFlow()
            .map { it.isNetworkAvailable }
            .distinctUntilChanged()

    /**
     * Aggregate upload status as a [Flow], recalculated from the respondent's attachments and
     * the registered hold whenever any of them changes. Only a [UploadHold.Holding] hold yields
     * an active status; any other hold yields [UploadStatus.INACTIVE].
     */
    val statusChanges: Flow<UploadStatus> = combine(
            uploadHold,
            selection,
            fileUploadRepository.uploadStates,
            waitElapsed,
            networkAvailability,
    ) { hold, state, uploadStates, _, isNetworkAvailable ->
        statusOf(hold, state, uploadStates, isNetworkAvailable)
    }.distinctUntilChanged()

    /**
     * The single clock for both setting and checking deadlines; waitUntilMs is only meaningful
     * against values from this same provider.
     */
    private fun elapsedTimeMillis(): Long = monotonicTimeProvider.elapsedTimeMillis()

    /** Whether this step makes the respondent wait for its uploads. */
    private val shouldWaitForUpload: Boolean
        get() = settings.isMandatory && settings.maxUploadWaitMs > 0L

    /**
     * Whether submit should skip registering an upload wait hold: the step does not wait for
     * uploads, the hold is already [UploadHold.Released], or its deadline has elapsed.
     */
    private fun shouldReleaseUploadHold(current: UploadHold): Boolean {
        // A Released hold stays released: submit keeps returning false until restore replaces it.
        return !shouldWaitForUpload
                || current is UploadHold.Released
                || current.hasWaitElapsed(elapsedTimeMillis())
    }

    /**
     * Maps the current [uploadHold] + [uploadStates] of the attached files to aggregate status.
     * A quota failure and an in-progress upload while offline are reported separately; otherwise
     * the status reflects the summarized state of the attached files.
     */
    private fun statusOf(
            uploadHold: UploadHold,
            selection: FileSelectionState,
            uploadStates: Map<String, FileUploadState>,
            isNetworkAvailable: Boolean,
    ): UploadStatus {
        // Idle and Released holds never surface progress, errors or timeout, even while background
        // uploads fail.
        if (uploadHold !is UploadHold.Holding) return UploadStatus.INACTIVE

        // Read from the clock, not from waitElapsed, so the synchronous status getter agrees with
        // the flow.
        val isTimeoutError = uploadHold.hasWaitElapsed(elapsedTimeMillis())

        // Attachments with no repository state yet are dropped here. The success check below
        // therefore also requires every attachment to have a state, so one finished file cannot
        // report success for the whole selection.
        val attachedStates = selection.attachedFileUuids.mapNotNull { uploadStates[it] }
        val summaryState = FileUploadState.summarize(attachedStates)
        val failure = summaryState as? FileUploadState.Failure

        // A quota failure shows no error, and the third flag is true unless the wait timed out.
        if (failure?.reason == FILE_UPLOADS_IP_STORAGE_QUOTA_EXCEEDED_REASON) {
            return UploadStatus(false, isTimeoutError, !isTimeoutError, null, false)
        }

        // Offline uploads are not reported as in progress; NetworkUnavailable is reported instead,
        // and the third flag stays false.
        if (!isNetworkAvailable && summaryState == FileUploadState.InProgress) {
            return UploadStatus(
                    false,
                    isTimeoutError,
                    false,
                    FileUploadError.NetworkUnavailable,
                    false,
            )
        }

        // The last flag is set only for a terminal failure inside the wait window; after timeout
        // it stays false.
        return UploadStatus(
                summaryState == FileUploadState.InProgress,
                isTimeoutError,
                selection.attachedFileUuids.all { uploadStates.containsKey(it) } &&
                        summaryState == FileUploadState.Success &&
                        !isTimeoutError,
                failure?.toError(),
                !isTimeoutError && failure?.isTerminal == true,
        )
    }

    /**
     * Any reason not listed in the companion falls back to UploadFailed.
     */
    private fun FileUploadState.Failure.toError(): FileUploadError = when (reason) {
        FILE_UPLOADS_IP_SINGLE_FILE_SIZE_EXCEEDED_REASON -> FileUploadError.UploadRejectedAsTooLarge
        FILE_UPLOADS_IP_FILE_TYPE_INVALID_REASON -> FileUploadError.FileTypeInvalid
        else -> FileUploadError.UploadFailed
    }

    /**
     * Tracks whether [current] hold's deadline has elapsed. Evaluates once when the hold
     * changes, then — for a [UploadHold.Holding] hold only — waits out the remaining window
     * and emits `true`. Re-triggered by an upstream [UploadHold] change, which cancels any
     * in-flight timer first. An already-elapsed or non-holding hold never starts a timer.
     */
    private fun trackWaitElapsed(current: UploadHold): Flow<Boolean> = flow {
        // Emits at once so combine in statusChanges gets a first value; combine emits nothing
        // until every source has emitted at least once.
        val alreadyElapsed = current.hasWaitElapsed(elapsedTimeMillis())
        emit(alreadyElapsed)
        // Nothing left to track: non-Holding holds have no active wait window to expire.
        if (current !is UploadHold.Holding || alreadyElapsed) return@flow
        // Waits out the remaining window, e.g. waitUntilMs 35000 at now 32000 delays 3000 ms. The
        // value emitted afterwards is ignored by statusChanges; it only forces statusOf to run
        // again and re-read the clock.
        delay(current.waitUntilMs - elapsedTimeMillis())
        emit(true)
    }

    /** The hold the step currently has registered. */
    val currentHold: UploadHold
        get() = uploadHold.value

    /**
     * Current aggregate status computed from [uploadHold], [selection], the repository's upload
     * states and the current network availability.
     */
    val status: UploadStatus
        get() = statusOf(
                uploadHold.value,
                selection.value,
                fileUploadRepository.uploadStates.value,
                appStateProvider.currentState.isNetworkAvailable,
        )

    /**
     * Releases the step's hold once the pending submit request has been consumed.
     */
    fun onSubmitRequestConsumed() {
        // Any later submit on this step returns false without waiting.
        uploadHold.value = UploadHold.Released
    }

    /**
     * Re-registers a previously saved [UploadHold].
     *
     * @param saved The saved hold, or `null`, in which case the hold starts as [UploadHold.Idle].
     */
    fun restore(saved: UploadHold?) {
        // A null saved hold resets to Idle, so the next waiting submit starts a fresh deadline.
        uploadHold.value = saved ?: UploadHold.Idle
    }

    /**
     * Uploads the given files and decides whether the respondent has to wait for them.
     *
     * Returns `false` and releases the hold when no wait applies: the step does not wait for
     * uploads, the hold is already released, or its deadline has elapsed.
     *
     * Otherwise registers a [UploadHold.Holding] hold timed against [elapsedTimeMillis] (unless
     * one is already live), retries failed uploads of [files] and returns `true`.
     */
    fun submit(
            uploadContext: FileUploadContext,
            files: List<FileUploadDeclaredFile>,
    ): Boolean {
        // Uploads start before the hold decision, so files upload even when submit returns false.
        fileUploadRepository.uploadFiles(uploadContext, files)

        val current = uploadHold.value
        if (shouldReleaseUploadHold(current)) {
            uploadHold.value = UploadHold.Released
            return false
        }
        // Only a fresh wait gets a deadline — a repeat submit keeps the live hold
        // untouched, so the deadline can never be extended by repeated clicks.
        if (current !is UploadHold.Holding) {
            // Example: now 5000 with maxUploadWaitMs 30000 gives waitUntilMs 35000.
            uploadHold.value = UploadHold.Holding(
                    waitUntilMs = elapsedTimeMillis() + settings.maxUploadWaitMs,
            )
        }

        // Recover failed uploads on every submit that awaits a hold.
        fileUploadRepository.retryFailedOf(files.map { it.fileUuid })
        // true tells the caller to keep the respondent on this step; release comes through
        // onSubmitRequestConsumed.
        return true
    }

    companion object {
        /**
         * Backend failure [reason][FileUploadState.Failure] for IP storage quota exceeded.
         */
        private const val FILE_UPLOADS_IP_STORAGE_QUOTA_EXCEEDED_REASON = "storage_quota"

        /**
         * Backend failure [reason][FileUploadState.Failure] for a single file over the size cap.
         */
        private const val FILE_UPLOADS_IP_SINGLE_FILE_SIZE_EXCEEDED_REASON = "file_too_large"

        /**
         * Backend failure [reason][FileUploadState.Failure] for an invalid file type.
         */
        private const val FILE_UPLOADS_IP_FILE_TYPE_INVALID_REASON = "file_type_invalid"
    }
}
