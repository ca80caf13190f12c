/*
 * Holds the upload items plus an optional error, and saves them through Parcelable. The attached,
 * UUID and staging views are recomputed from files on every access rather than stored.
 * writeToParcel and Creator.createFromParcel must keep the same order: item count, each item, then
 * the error.
 */
package com.talsano.surveys.presentation.fileupload

import android.os.Parcel
import android.os.Parcelable

internal data class FileSelectionState(
    val files: List<FileUploadItem>,
    val error: FileUploadError?
) : Parcelable {
    val attachedFiles: List<FileUploadItem.Attached>
        get() = files.filterIsInstance<FileUploadItem.Attached>()

    val attachedFileUuids: List<String>
        get() = attachedFiles.map { it.fileUuid }

    val isStaging: Boolean
        get() = files.any { it is FileUploadItem.Staging }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Size prefix followed by each item
        dest.writeInt(files.size)
        // For two files this writes the int 2, then two item parcelables, so the reader knows how
        // many to read back.
        for (item in files) {
            dest.writeParcelable(item, flags)
        }
        // The error is written even when null, and is read back last.
        dest.writeParcelable(error, flags)
    }

    class Creator : Parcelable.Creator<FileSelectionState> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): FileSelectionState {
            val filesCount = parcel.readInt()
            val files = ArrayList<FileUploadItem?>(filesCount).apply {
                repeat(filesCount) {
                    add(parcel.readParcelable<FileUploadItem>(FileSelectionState::class.java.classLoader))
                }
            }
            val error = parcel.readParcelable<FileUploadError>(FileSelectionState::class.java.classLoader)
            return FileSelectionState(files as List<FileUploadItem>, error)
        }

        override fun newArray(size: Int): Array<FileSelectionState?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileSelectionState> = Creator()
    }
}
