/*
 * Combines the file selection state and the upload hold into one Parcelable, stored under KEY.
 * Each part is written in a fixed order and read back in that same order.
 */
package com.talsano.surveys.presentation.fileupload

import android.os.Parcel
import android.os.Parcelable

internal data class FileUploadContentSavedState(
    val selection: FileSelectionState,
    val uploadHold: UploadHold,
) : Parcelable {

    /**
     * The selection is written first and the hold second. createFromParcel reads them in this
     * order, so the two must stay in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        selection.writeToParcel(dest, flags)
        dest.writeParcelable(uploadHold, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val KEY = "SAVED_STATE"

        @JvmField
        val CREATOR = object : Parcelable.Creator<FileUploadContentSavedState> {

            override fun createFromParcel(parcel: Parcel): FileUploadContentSavedState =
                FileUploadContentSavedState(
                    selection = FileSelectionState.CREATOR.createFromParcel(parcel),
                    uploadHold = parcel.readParcelable<UploadHold>(UploadHold::class.java.classLoader)!!,
                )

            override fun newArray(size: Int): Array<FileUploadContentSavedState?> =
                arrayOfNulls(size)
        }
    }
}
