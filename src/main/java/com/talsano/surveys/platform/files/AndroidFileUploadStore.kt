package com.talsano.surveys.platform.files

import android.content.Context
import android.net.Uri
import com.talsano.surveys.core.logging.SdkLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Android implementation of [FileUploadStore], built on the file storage under the app cache
 * directory.
 *
 * Staged copies are written to a temporary file while they are measured and validated against the
 * size limit, and moved into place under their UUID only when they are stored. That way an
 * oversized pick never ends up stored under its UUID.
 */
class AndroidFileUploadStore(
    private val appContext: Context,
    private val logger: SdkLogger,
    private val dispatcher: CoroutineDispatcher,
) : FileUploadStore {

    private val uploadsDir: File
        get() = File(appContext.cacheDir, UPLOADS_DIRECTORY_PATH)

    override suspend fun stage(uri: String, fileUuid: String, sizeLimitBytes: Long): StagingResult {
        return try {
            withContext(dispatcher) {
                copyToStagedFile(uri, fileUuid, sizeLimitBytes)
            }
        } catch (ex: Exception) {
            // Rethrows if this coroutine was cancelled, so a cancellation is never reported as
            // Unreadable or logged as an error.
            coroutineContext.ensureActive()
            logger.error("FileUpload", "Could not stage picked file $fileUuid", ex)
            StagingResult.Unreadable
        }
    }

    @Throws(FileNotFoundException::class)
    override fun openStream(fileUuid: String): InputStream? {
        val file = File(uploadsDir, fileUuid)

        // Returns null for directories as well as missing files.
        return if (file.isFile) FileInputStream(file) else null
    }

    override suspend fun discard(fileUuid: String) {
        try {
            withContext(dispatcher) {
                // The result is ignored, so a missing copy is a no-op.
                File(uploadsDir, fileUuid).delete()
            }
        } catch (ex: Exception) {
            // Rethrows on cancellation instead of logging it as a failed discard.
            coroutineContext.ensureActive()
            logger.error("FileUpload", "Could not discard the staged copy of file $fileUuid", ex)
        }
    }

    override suspend fun sweep(except: Set<String>) {
        try {
            withContext(dispatcher) {
                deleteStagedFilesExcept(except)
            }
        } catch (ex: Exception) {
            // Rethrows on cancellation instead of logging it as a failed sweep.
            coroutineContext.ensureActive()
            logger.error("FileUpload", "Could not sweep the staged file copies", ex)
        }
    }

    private suspend fun copyToStagedFile(
        uri: String,
        fileUuid: String,
        sizeLimitBytes: Long,
    ): StagingResult {
        val uploadsDir = createUploadsDir()

        // Created in the uploads directory itself, so the later rename stays within one directory.
        val tempFile = File.createTempFile(STAGING_TEMP_FILE_PREFIX, null, uploadsDir)
        try {
            val copiedBytes = copyToTempFile(uri, tempFile, sizeLimitBytes)
                ?: return StagingResult.Unreadable
            val staged = toStagingResult(copiedBytes, sizeLimitBytes)

            if (staged is StagingResult.Staged) {
                moveIntoPlace(tempFile, File(uploadsDir, fileUuid))
            }

            return staged
        } finally {
            // Whatever the outcome - staged, rejected or unreadable - no temporary copy remains.
            tempFile.delete()
        }
    }

    /**
     * Copies the picked file into [tempFile], stopping as soon as more bytes than the limit have
     * been read so that an oversized pick is never fully copied to disk.
     *
     * @return the number of copied (possibly partial) bytes, or null when the source stream
     * cannot be opened
     */
    private suspend fun copyToTempFile(
        uri: String,
        tempFile: File,
        sizeLimitBytes: Long,
    ): Long? {
        val contentResolver = appContext.contentResolver

        val source = contentResolver.openInputStream(Uri.parse(uri)) ?: return null

        return source.use { input ->
            tempFile.outputStream().use { output ->
                copyUntilLimit(input, output, sizeLimitBytes)
            }
        }
    }

    /**
     * Copies [source] to [target], stopping as soon as more bytes than [sizeLimitBytes] have been
     * read so that an oversized pick is never fully copied.
     *
     * @return the number of copied bytes, always at least `sizeLimitBytes + 1` once the limit has
     * been exceeded
     */
    private suspend fun copyUntilLimit(
        source: InputStream,
        target: OutputStream,
        sizeLimitBytes: Long,
    ): Long {
        val buffer = ByteArray(STAGING_BUFFER_SIZE_BYTES)

        var copiedBytes = 0L
        var read = source.read(buffer)
        while (read >= 0) {
            target.write(buffer, 0, read)
            copiedBytes += read

            // Stops after at most one buffer past the limit: with a 10,000-byte limit and 8 KiB
            // reads, copying ends at 16,384 bytes, which is OverLimit.
            if (copiedBytes > sizeLimitBytes) {
                return copiedBytes
            }

            // Lets a cancelled staging stop between reads; the exception still passes through the
            // finally that deletes the temporary file.
            coroutineContext.ensureActive()

            read = source.read(buffer)
        }

        return copiedBytes
    }

    private fun createUploadsDir(): File {
        val uploadsDir = this.uploadsDir
        // mkdirs returns false when the directory already exists, so the outcome is judged by
        // isDirectory instead.
        uploadsDir.mkdirs()
        if (!uploadsDir.isDirectory) {
            throw IOException("Could not create the uploads directory")
        }

        return uploadsDir
    }

    private fun deleteStagedFilesExcept(except: Set<String>) {
        // listFiles returns null when the directory is missing or unreadable, which leaves nothing
        // to sweep.
        uploadsDir.listFiles()?.forEach { file ->
            if (file.name !in except) {
                file.delete()
            }
        }
    }

    private fun moveIntoPlace(tempFile: File, stagedFile: File) {
        // renameTo reports failure by returning false; throwing turns it into an Unreadable result
        // through the catch in stage.
        if (!tempFile.renameTo(stagedFile)) {
            throw IOException("Could not move the staged copy of file ${stagedFile.name} into place")
        }
    }

    private fun toStagingResult(copiedBytes: Long, sizeLimitBytes: Long): StagingResult {
        return when {
            // Checked before the limit, so an empty pick is Empty even when the limit is zero.
            copiedBytes == 0L -> StagingResult.Empty
            copiedBytes > sizeLimitBytes -> StagingResult.OverLimit
            else -> StagingResult.Staged(copiedBytes)
        }
    }
}

/**
 * Directory, relative to the app cache directory, holding the staged copies and the temporary
 * files they are measured in.
 */
private const val UPLOADS_DIRECTORY_PATH = "talsano/uploads"

/**
 * Size of the buffer used by the reading streams of the staging; it also bounds how much is read
 * beyond the size limit, so oversized files are never fully copied to disk
 */
private const val STAGING_BUFFER_SIZE_BYTES = 8 * 1024

/** Prefix of the temporary files used to measure a picked file before the storing is allowed */
private const val STAGING_TEMP_FILE_PREFIX = "stage"
