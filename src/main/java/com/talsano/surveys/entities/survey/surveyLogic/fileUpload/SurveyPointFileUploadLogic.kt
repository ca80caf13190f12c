/*
 * Holds one logic rule for a file-upload survey point, read from serialized data and passed
 * between Android components as a Parcelable. writeToParcel and CREATOR rebuild the object field
 * by field, so both must keep the same order.
 */
package com.talsano.surveys.entities.survey.surveyLogic.fileUpload

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SurveyPointFileUploadLogic(
        @SerialName("order_number")
        val orderNumber: Int,
        val uid: Long,
        @SerialName("go_to")
        val goTo: Long,
        val condition: SurveyLogicFileUploadCondition
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order here is int, long, long, string, and createFromParcel reads back in exactly
        // that sequence.
        dest.writeInt(orderNumber)
        dest.writeLong(uid)
        dest.writeLong(goTo)
        // Stores the constant name, such as QUESTION_IS_ANSWERED, rather than the serial name,
        // because valueOf matches constant names.
        dest.writeString(condition.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyPointFileUploadLogic> = object : Parcelable.Creator<SurveyPointFileUploadLogic> {
            override fun createFromParcel(parcel: Parcel): SurveyPointFileUploadLogic {
                return SurveyPointFileUploadLogic(
                        orderNumber = parcel.readInt(),
                        uid = parcel.readLong(),
                        goTo = parcel.readLong(),
                        condition = SurveyLogicFileUploadCondition.valueOf(parcel.readString() as String)
                )
            }

            override fun newArray(size: Int): Array<SurveyPointFileUploadLogic?> {
                return arrayOfNulls(size)
            }
        }
    }
}
