/*
 * Holds a single file-upload condition as one group of FileUploadDisplayLogic. In a parcel it
 * takes up only one string, the condition's enum name, which the parent writes and reads inline.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.fileUpload.SurveyLogicFileUploadCondition
import kotlinx.serialization.Serializable

@Serializable
data class FileUploadDisplayLogicGroup(
    val condition: SurveyLogicFileUploadCondition
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<FileUploadDisplayLogicGroup> {
            override fun createFromParcel(parcel: Parcel) = FileUploadDisplayLogicGroup(
                condition = SurveyLogicFileUploadCondition.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<FileUploadDisplayLogicGroup?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(condition.name)
    }
}
