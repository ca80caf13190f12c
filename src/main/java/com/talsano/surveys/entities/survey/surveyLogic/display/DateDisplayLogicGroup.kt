/*
 * One date condition with its string values, parcelled as the condition's enum name followed by
 * the string list and read back in that order.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyLogicDateCondition
import kotlinx.serialization.Serializable

@Serializable
data class DateDisplayLogicGroup(
    val condition: SurveyLogicDateCondition,
    val value: List<String>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(condition.name)
        dest.writeStringList(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DateDisplayLogicGroup> =
            object : Parcelable.Creator<DateDisplayLogicGroup> {
                override fun createFromParcel(parcel: Parcel): DateDisplayLogicGroup {
                    return DateDisplayLogicGroup(
                        SurveyLogicDateCondition.valueOf(parcel.readString()!!),
                        parcel.createStringArrayList()!!
                    )
                }

                override fun newArray(size: Int): Array<DateDisplayLogicGroup?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
