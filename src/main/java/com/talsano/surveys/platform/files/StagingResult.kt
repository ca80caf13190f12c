package com.talsano.surveys.platform.files

/**
 * Result of staging a single file.
 */
sealed interface StagingResult {

    /**
     * File staged; [sizeBytes] is the staged file's size.
     */
    data class Staged(val sizeBytes: Long) : StagingResult

    /**
     * File is over the size limit.
     */
    data object OverLimit : StagingResult

    /**
     * File (or the content it points at) is not readable.
     */
    data object Unreadable : StagingResult

    /**
     * Nothing to stage.
     */
    data object Empty : StagingResult
}
