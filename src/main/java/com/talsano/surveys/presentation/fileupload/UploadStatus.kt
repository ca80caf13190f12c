package com.talsano.surveys.presentation.fileupload

/**
 * The state of the file upload as seen by the presenter and view.
 */
internal data class UploadStatus(
    val isUploading: Boolean,
    val hasWaitElapsed: Boolean,
    /** Whether the user has requested a submit. */
    val isSubmitRequested: Boolean,
    /** The upload error, if any. */
    val error: FileUploadError?,
    /** Whether a file is waiting to replace the current one. */
    val hasFileToReplace: Boolean,
) {

    /** Uploading while the wait has not elapsed yet. */
    val isHolding: Boolean get() = isUploading && !hasWaitElapsed

    /** Still uploading after the wait has elapsed. */
    val isStillUploading: Boolean get() = isUploading && hasWaitElapsed

    /** Whether the submit must be withheld. */
    val blocksSubmit: Boolean get() = isHolding || hasFileToReplace

    companion object {
        /**
         * Every flag is false and there is no error, so blocksSubmit is false. isHolding and
         * isStillUploading are never both true, since they split on hasWaitElapsed.
         */
        val INACTIVE = UploadStatus(
            isUploading = false,
            hasWaitElapsed = false,
            isSubmitRequested = false,
            error = null,
            hasFileToReplace = false,
        )
    }
}
