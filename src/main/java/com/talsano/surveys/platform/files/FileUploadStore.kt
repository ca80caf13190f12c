package com.talsano.surveys.platform.files

import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Local storage of the binary files picked during the staged collection.
 *
 * A picked file is copied to the application's storage under its UUID so that it can be streamed
 * later on.
 */
interface FileUploadStore {

    /**
     * Copies the picked file from [uri] to the local storage as [fileUuid].
     *
     * Failures are not thrown - they are reported in the returned [StagingResult]
     *
     * @param uri an Android Uri of the picked file
     * @param fileUuid a UUID the file is stored under
     * @param sizeLimitBytes the maximum supported size of the picked file
     * @return the staging outcome - see [StagingResult]
     */
    suspend fun stage(uri: String, fileUuid: String, sizeLimitBytes: Long): StagingResult

    /**
     * Opens the staged copy of the file stored under [fileUuid] for reading.
     *
     * @return the stream of the staged copy, or null when there is no staged copy for [fileUuid]
     */
    @Throws(FileNotFoundException::class)
    fun openStream(fileUuid: String): InputStream?

    /**
     * Removes the staged copy of the file stored under [fileUuid], if any.
     *
     * A no-op when there is no staged copy.
     *
     * @param fileUuid a UUID the file is stored under
     */
    suspend fun discard(fileUuid: String)

    /**
     * Removes the staged copies of all files except the given ones.
     *
     * @param except UUIDs of the files that must be kept
     */
    suspend fun sweep(except: Set<String>)
}
