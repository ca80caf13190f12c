/*
 * Holds one condition and a list of Long values for a multiple-choice display rule. The parcel
 * layout is the condition name, the value count, then each value as a long, so [3, 7] becomes the
 * name, 2, 3 and 7. Creator reads the same order, and MultipleChoiceDisplayLogic places groups
 * inline in its own parcel, so any layout change breaks the parent's reads.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyLogicMultipleCondition
import kotlinx.serialization.Serializable

@Serializable
data class MultipleChoiceDisplayLogicGroup(
    val condition: SurveyLogicMultipleCondition,
    val value: List<Long>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(condition.name)

        // Size first, then each value in order
        dest.writeInt(value.size)
        val iterate = value.iterator()
        while (iterate.hasNext()) {
            dest.writeLong(iterate.next())
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultipleChoiceDisplayLogicGroup> = Creator()
    }

    class Creator : Parcelable.Creator<MultipleChoiceDisplayLogicGroup> {
        override fun createFromParcel(parcel: Parcel): MultipleChoiceDisplayLogicGroup {
            // valueOf throws if the name matches no SurveyLogicMultipleCondition constant.
            val condition = SurveyLogicMultipleCondition.valueOf(parcel.readString()!!)

            val valueSize = parcel.readInt()
            // The list is sized from the count up front, so it needs no growth while reading.
            val value = ArrayList<Long>(valueSize)

            // Reads exactly as many longs as were written, so a count of zero yields an empty
            // list.
            repeat(valueSize) {
                value.add(parcel.readLong())
            }

            return MultipleChoiceDisplayLogicGroup(
                condition = condition,
                value = value,
            )
        }

        override fun newArray(size: Int): Array<MultipleChoiceDisplayLogicGroup?> {
            return arrayOfNulls(size)
        }
    }
}
