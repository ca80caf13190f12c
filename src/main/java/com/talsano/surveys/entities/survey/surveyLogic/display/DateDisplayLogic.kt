/*
 * Date-based display logic for one survey point: an operator joins a list of date condition
 * groups, and JSON uses snake_case keys. writeToParcel writes the point id, the two enum names,
 * the group count and then each group's own data. CREATOR reads these back in the same order and
 * hands each group to DateDisplayLogicGroup.CREATOR, so any change to one side must be matched on
 * the other.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DateDisplayLogic(
    @SerialName("point_id")
    override val pointId: Long,
    @SerialName("answer_type")
    override val answerType: SurveyAnswerType,
    @SerialName("group_operator")
    override val groupOperator: SurveyLogicOperator,
    val groups: List<DateDisplayLogicGroup>
) : DisplayLogic() {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(pointId)
        dest.writeString(answerType.name)
        dest.writeString(groupOperator.name)
        // Group count followed by each group's own parcel data
        dest.writeInt(groups.size)
        for (group in groups) {
            group.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DateDisplayLogic> = object : Parcelable.Creator<DateDisplayLogic> {
            override fun createFromParcel(parcel: Parcel): DateDisplayLogic {
                val pointId = parcel.readLong()
                // The stored text must name a current SurveyAnswerType constant, or valueOf throws
                // IllegalArgumentException.
                val answerType = SurveyAnswerType.valueOf(parcel.readString()!!)
                val groupOperator = SurveyLogicOperator.valueOf(parcel.readString()!!)
                val size = parcel.readInt()
                val groups = ArrayList<DateDisplayLogicGroup>(size)
                var index = 0
                // This reads exactly size groups, so a count of 0 leaves the list empty.
                while (index != size) {
                    groups.add(DateDisplayLogicGroup.CREATOR.createFromParcel(parcel))
                    index++
                }
                return DateDisplayLogic(pointId, answerType, groupOperator, groups)
            }

            override fun newArray(size: Int): Array<DateDisplayLogic?> {
                return arrayOfNulls(size)
            }
        }
    }
}
