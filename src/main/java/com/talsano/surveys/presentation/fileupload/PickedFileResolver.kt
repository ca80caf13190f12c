package com.talsano.surveys.presentation.fileupload

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Process
import android.provider.OpenableColumns
import com.talsano.surveys.core.logging.SdkLogger
import java.io.File

/**
 * Resolves a picked file's metadata for a file upload, validating it first. Rejects URIs on a
 * scheme other than `content://`, picked files we hold no read grant for, and files with a
 * missing or empty name.
 */
internal class PickedFileResolver(
    private val context: Context,
    private val logger: SdkLogger,
) {

    private val contentResolver: ContentResolver = context.contentResolver

    /**
     * Validates and describes a user-picked file. Returns null when the file is rejected; the
     * reason is logged.
     */
    fun resolve(uri: Uri): PickedFile? {
        if (!hasValidScheme(uri)) {
            logger.error("Presentation", "Invalid file uri scheme: ${uri.scheme}")
            return null
        }
        // Checked against this process's own pid and uid, so a content uri the picker never
        // granted read access to is rejected before any query.
        if (!hasReadGrant(uri)) {
            logger.error("Presentation", "Picked file carries no read grant: ${uri.authority}")
            return null
        }
        val metadata = readMetadata(uri) ?: return null
        val name = sanitizeName(metadata.name) ?: run {
            logger.error("Presentation", "Picked file has no usable name: ${metadata.name}")
            return null
        }
        return PickedFile(
            uri = uri.toString(),
            name = name,
            size = metadata.size,
            contentType = normalizeContentType(metadata.contentType),
        )
    }

    /** True when this process holds a read grant for the uri. */
    private fun hasReadGrant(uri: Uri): Boolean {
        val permission = context.checkUriPermission(
            uri,
            Process.myPid(),
            Process.myUid(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        return permission == PackageManager.PERMISSION_GRANTED
    }

    private fun hasValidScheme(uri: Uri): Boolean = uri.scheme == ContentResolver.SCHEME_CONTENT

    /** Drops any parameters after the separator, trims and lowercases; null when nothing is left. */
    private fun normalizeContentType(contentType: String?): String? =
        contentType?.substringBefore(CONTENT_TYPE_PARAMETER_SEPARATOR)?.trim()?.lowercase()?.takeIf(String::isNotEmpty)

    private fun queryMetadata(uri: Uri): FileMetadata {
        val contentType = contentResolver.getType(uri)
        // A null or empty cursor still keeps the type from getType, but the null name then makes
        // resolve reject the file.
        val cursor = queryOpenableColumns(uri) ?: return FileMetadata(null, null, contentType)
        return cursor.use {
            if (!it.moveToFirst()) {
                FileMetadata(null, null, contentType)
            } else {
                FileMetadata(
                    name = readName(it),
                    size = readSize(it),
                    contentType = contentType
                )
            }
        }
    }

    private fun queryOpenableColumns(uri: Uri): Cursor? =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)

    private fun readMetadata(uri: Uri): FileMetadata? =
        try {
            queryMetadata(uri)
        } catch (e: Exception) {
            logger.error("Presentation", "Could not read metadata of the picked file", e)
            null
        }

    private fun readName(cursor: Cursor): String? {
        val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        // getColumnIndex gives -1 when the provider omits the column; that and a null value both
        // yield null.
        return if (column >= 0 && !cursor.isNull(column)) cursor.getString(column) else null
    }

    private fun readSize(cursor: Cursor): Long? {
        val column = cursor.getColumnIndex(OpenableColumns.SIZE)
        return if (column >= 0 && !cursor.isNull(column)) cursor.getLong(column) else null
    }

    /** A usable name is the trimmed last path segment of the display name, neither blank nor only dots. */
    private fun sanitizeName(name: String?): String? {
        // File(it).name keeps only the part after the last '/', so "../x/report.pdf" becomes
        // "report.pdf"; a name like " .. " trims to ".." and is rejected.
        val leaf = name?.let { File(it).name }?.trim()?.takeIf { it.isNotEmpty() && it.any { char -> char != '.' } }
        return leaf
    }

    data class FileMetadata(val name: String?, val size: Long?, val contentType: String?)
}

/**
 * "Image/JPEG; charset=utf-8" normalizes to "image/jpeg".
 */
private const val CONTENT_TYPE_PARAMETER_SEPARATOR = ';'
