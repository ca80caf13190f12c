/*
 * Tracks an upload as in progress, succeeded or failed, where a failure is either terminal or
 * retryable, and folds several states into one.
 */
package com.talsano.surveys.infrastructure.network.fileupload

sealed interface FileUploadState {
    data object InProgress : FileUploadState
    data object Success : FileUploadState
    data class Failure(val isTerminal: Boolean, val reason: String? = null) : FileUploadState

    fun isRetryableFailure(): Boolean = this is Failure && !isTerminal

    companion object {
        fun summarize(states: List<FileUploadState>): FileUploadState? {
            // The earliest failure in the list wins even if others are still running, e.g.
            // [InProgress, Failure(false)] yields that Failure.
            val firstFailure = states.firstOrNull { it is Failure }
            return when {
                // An empty list yields null, not Success.
                states.isEmpty() -> null
                firstFailure != null -> firstFailure
                states.all { it == Success } -> Success
                else -> InProgress
            }
        }
    }
}
