/*
 * Pairs a single condition with a list of long values. It is written to a parcel as the
 * condition's enum name, then a count, then each long in list order, and the private constructor
 * reads that same sequence back.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyLogicSingleCondition
import kotlinx.serialization.Serializable

@Serializable
data class SingleChoiceDisplayLogicGroup(
    val condition: SurveyLogicSingleCondition,
    val value: List<Long>
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        condition = SurveyLogicSingleCondition.valueOf(parcel.readString()!!),
        value = arrayListOf<Long>().also { list ->
            val size = parcel.readInt()
            // A count of 3 followed by 5, 7, 9 rebuilds value as [5, 7, 9] in its original order,
            // and a count of 0 yields an empty list.
            repeat(size) { list.add(parcel.readLong()) }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(condition.name)
        parcel.writeInt(value.size)
        value.forEach { id ->
            parcel.writeLong(id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleChoiceDisplayLogicGroup> =
            object : Parcelable.Creator<SingleChoiceDisplayLogicGroup> {
                override fun createFromParcel(parcel: Parcel) =
                    SingleChoiceDisplayLogicGroup(parcel)

                override fun newArray(size: Int) = arrayOfNulls<SingleChoiceDisplayLogicGroup>(size)
            }
    }
}
