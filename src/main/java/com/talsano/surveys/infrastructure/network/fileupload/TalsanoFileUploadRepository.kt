/*
 * Uploads declared files one at a time on a background coroutine and publishes each file's state
 * in a shared StateFlow keyed by file UUID. uploadFiles registers each UUID once, marks it
 * InProgress and sends it into an unbounded channel, which the init loop drains after sweeping the
 * store. Each attempt waits for an app state that allows uploading, requests a fresh target,
 * streams the file, and retries through the backoff strategy for retryable errors. The stored file
 * is discarded unless the final state is a retryable failure, which lets retryFailedOf re-enqueue
 * it.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.queue.BackoffStrategy
import com.talsano.surveys.core.queue.JitterBackoffStrategy
import com.talsano.surveys.infrastructure.network.HttpException
import com.talsano.surveys.infrastructure.network.canRetry
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadState.Failure
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadState.InProgress
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadState.Success
import com.talsano.surveys.platform.files.FileUploadStore
import com.talsano.surveys.utils.AppStateProvider
import com.talsano.surveys.utils.appStateFlow
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.update

internal class TalsanoFileUploadRepository(
    private val fileUploadApi: FileUploadApi,
    private val appStateProvider: AppStateProvider,
    private val backoffStrategy: BackoffStrategy,
    private val fileUploadStore: FileUploadStore,
    private val logger: SdkLogger,
    dispatcher: CoroutineDispatcher,
) : FileUploadRepository {

    /**
     * The SupervisorJob keeps a failing child, such as a sweep launch, from cancelling the queue
     * loop.
     */
    private val coroutineScope = CoroutineScope(dispatcher + SupervisorJob())
    /**
     * With unlimited capacity, trySend does not fail for lack of space.
     */
    private val uploadQueue = Channel<QueuedUpload>(Channel.UNLIMITED)
    /**
     * Nothing in this class removes entries, so a UUID that was registered once is skipped by
     * later uploadFiles calls, and retries find their upload here.
     */
    private val uploads = ConcurrentHashMap<String, QueuedUpload>()
    private val _uploadStates = MutableStateFlow(mapOf<String, FileUploadState>())
    override val uploadStates: StateFlow<Map<String, FileUploadState>> = _uploadStates.asStateFlow()

    override fun uploadFiles(uploadContext: FileUploadContext, files: List<FileUploadDeclaredFile>) {
        // Files whose UUID is already known are dropped, so a list that repeats a UUID enqueues it
        // once.
        val uploads = files.mapNotNull { tryRegisterUpload(uploadContext, it) }
        enqueue(uploads)
    }

    override fun retryFailedOf(fileUuids: List<String>) {
        val restartedUploads = fileUuids.mapNotNull { tryRestartFailedUpload(it) }
        if (restartedUploads.isEmpty()) return
        logger.info(TAG, "Retrying ${restartedUploads.size} failed files")
        enqueue(restartedUploads)
    }

    /**
     * Files that are in progress or awaiting retry are passed to sweep.
     */
    override fun sweepStagedFiles() {
        // The snapshot is taken before launching, so the uploads in progress or awaiting retry at
        // call time are the ones passed to sweep.
        val inProgressFileUuids = _uploadStates.value
            .filterValues { it == InProgress || it.isRetryableFailure() }
            .keys
        coroutineScope.launch { fileUploadStore.sweep(inProgressFileUuids) }
    }

    private fun tryRegisterUpload(uploadContext: FileUploadContext, file: FileUploadDeclaredFile): QueuedUpload? {
        val queuedUpload = QueuedUpload(uploadContext, file)
        // putIfAbsent is atomic, so when calls race on one UUID, only the first registers it.
        val added = uploads.putIfAbsent(file.fileUuid, queuedUpload) == null
        if (!added) return null
        _uploadStates.update { it + (file.fileUuid to InProgress) }
        return queuedUpload
    }

    private fun tryRestartFailedUpload(fileUuid: String): QueuedUpload? {
        // getAndUpdate returns the map as it was before the atomic change, so only the call that
        // moved the file out of a retryable failure gets the upload back; a second concurrent
        // retry sees InProgress and gets null.
        val previousStates = _uploadStates.getAndUpdate { states ->
            if (states[fileUuid]?.isRetryableFailure() == true) {
                states + (fileUuid to InProgress)
            } else {
                states
            }
        }
        val state = previousStates[fileUuid]
        // An unregistered UUID yields null even if its state were retryable.
        return uploads[fileUuid].takeIf { state?.isRetryableFailure() == true }
    }

    private fun enqueue(queuedUploads: List<QueuedUpload>) {
        queuedUploads.forEach { uploadQueue.trySend(it) }
    }

    private suspend fun awaitUploadableAppState() {
        // This fast path skips the log line when uploading is already allowed.
        if (appStateProvider.currentState.allowsUpload()) return
        logger.info(TAG, "Upload waits for network and foreground state")
        appStateProvider.appStateFlow().first { it.allowsUpload() }
    }

    private suspend fun requestUploadTarget(
        uploadContext: FileUploadContext,
        file: FileUploadDeclaredFile,
    ): FileUploadTarget {
        val response = fileUploadApi.requestFileUploadUrls(
            uploadContext.surveyId,
            uploadContext.toRequestBody(listOf(file))
        )
        // A grant wins over a rejection; if the response has neither for this UUID, the failure is
        // terminal.
        response.uploads
            ?.firstOrNull { it.fileUuid == file.fileUuid }
            ?.let { return it }
        response.rejected
            ?.firstOrNull { it.fileUuid == file.fileUuid }
            ?.reason
            ?.let {
                throw RejectedUploadException(it, "Upload of file ${file.fileUuid} rejected, reason: $it")
            }
        throw TerminalUploadException("No upload target granted for file ${file.fileUuid}")
    }

    /**
     * Both open errors and a null stream become terminal, so a missing file is not retried.
     */
    private fun openStreamFor(file: FileUploadDeclaredFile): InputStream {
        val stream = try {
            fileUploadStore.openStream(file.fileUuid)
        } catch (e: Exception) {
            throw TerminalUploadException("File ${file.fileUuid} cannot be opened", e)
        }
        return stream ?: throw TerminalUploadException("File ${file.fileUuid} is gone")
    }

    private suspend fun uploadWithRetries(uploadContext: FileUploadContext, file: FileUploadDeclaredFile) {
        // retryWhen re-collects this cold flow from the start, so every retry waits for the app
        // state again before uploading.
        flow {
            awaitUploadableAppState()
            // The upload target is requested anew on every attempt
            val target = requestUploadTarget(uploadContext, file)
            logger.info(TAG, "Uploading file ${file.fileUuid}")
            fileUploadApi.uploadFile(target, file) { openStreamFor(file) }
            emit(Unit)
        }.retryWhen { error, attempt ->
            shouldRetry(error, attempt.toInt() + 1, file)
        }.collect()
    }

    private suspend fun completeUpload(fileUuid: String, state: FileUploadState) {
        _uploadStates.update { it + (fileUuid to state) }
        if (!state.isRetryableFailure()) {
            fileUploadStore.discard(fileUuid)
        }
    }

    /**
     * retryWhen counts attempts from zero, so the first retry arrives here as attemptNumber 1; a
     * negative delay from the strategy ends retrying.
     */
    private suspend fun shouldRetry(error: Throwable, attemptNumber: Int, file: FileUploadDeclaredFile): Boolean {
        if (!error.canRetryError()) return false
        val delayMillis = backoffStrategy.getDelayMillis(attemptNumber)
        if (delayMillis < 0) return false
        logger.error(TAG, "Failed to upload file ${file.fileUuid}. Retry $attemptNumber in $delayMillis ms", error)
        delay(delayMillis)
        return true
    }

    private suspend fun uploadFile(uploadContext: FileUploadContext, file: FileUploadDeclaredFile) {
        try {
            uploadWithRetries(uploadContext, file)
            logger.info(TAG, "Uploaded file ${file.fileUuid}")
            completeUpload(file.fileUuid, Success)
        } catch (e: Exception) {
            // If the coroutine was cancelled, this throws CancellationException, so cancellation
            // is not recorded as a failure and the file is not discarded.
            currentCoroutineContext().ensureActive()
            logger.error(TAG, "Could not upload file ${file.fileUuid}", e)
            completeUpload(file.fileUuid, e.toFailure())
        }
    }

    /**
     * The first argument is the negation of canRetryError, and only a RejectedUploadException
     * supplies a reason.
     */
    private fun Exception.toFailure() = Failure(
        !canRetryError(),
        (this as? RejectedUploadException)?.reason,
    )

    /**
     * MalformedURLException subclasses IOException, so its branch must precede the IOException
     * branch. For example, a storage response of 500 is retried and 400 is not.
     */
    private fun Throwable.canRetryError(): Boolean = when (this) {
        is TerminalUploadException -> false

        // Every storage response code except 400 is retried
        is StorageUploadException -> responseCode != 400

        is HttpException -> {
            canRetry()
        }

        // Won't fix by retrying
        is MalformedURLException -> false

        // Retry transport failures
        is IOException -> true
        else -> false
    }

    /**
     * Properties are initialized in declaration order, so the channel and maps above exist before
     * this loop starts. The empty set given to sweep means no file is protected at startup, and
     * the loop awaits each upload before taking the next.
     */
    init {
        coroutineScope.launch {
            fileUploadStore.sweep(emptySet())

            for (upload in uploadQueue) {
                uploadFile(upload.uploadContext, upload.file)
            }
        }
    }

    /**
     * Pairs a file with the context needed to request its upload target again when the upload is
     * retried.
     */
    data class QueuedUpload(
        val uploadContext: FileUploadContext,
        val file: FileUploadDeclaredFile,
    )

    companion object {
        fun defaultBackoffStrategy(): BackoffStrategy = JitterBackoffStrategy(2)

        private const val TAG = "FileUpload"
    }
}
