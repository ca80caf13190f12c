/*
 * Carries the display rule for a multiple-choice survey point: the point id, its answer type, the
 * operator that joins its groups, and the condition groups, readable through kotlinx.serialization
 * by the given JSON names or passed as a Parcel. writeToParcel writes the scalar fields and then
 * the groups, handing each group to its own writeToParcel. Creator.createFromParcel reads them
 * back in the same order and builds each group with the group's CREATOR. Both sides must change
 * together, because any reordering shifts every later read.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MultipleChoiceDisplayLogic(
    @SerialName("point_id")
    override val pointId: Long,

    @SerialName("answer_type")
    override val answerType: SurveyAnswerType,

    @SerialName("group_operator")
    override val groupOperator: SurveyLogicOperator,

    @SerialName("groups")
    val groups: List<MultipleChoiceDisplayLogicGroup>
) : DisplayLogic() {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.pointId)
        // Enums travel as their names so the reader can rebuild them with valueOf; a renamed
        // constant would no longer match.
        dest.writeString(this.answerType.name)
        dest.writeString(this.groupOperator.name)

        // Size first, then each group in order
        dest.writeInt(groups.size)
        // The groups share this parcel, so each writes its bytes directly after the previous one.
        val groupsIterate = groups.iterator()
        while (groupsIterate.hasNext()) {
            groupsIterate.next().writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultipleChoiceDisplayLogic> = Creator()
    }

    class Creator : Parcelable.Creator<MultipleChoiceDisplayLogic> {
        override fun createFromParcel(parcel: Parcel): MultipleChoiceDisplayLogic {
            val pointId = parcel.readLong()
            // The !! throws if the string is null, and valueOf throws IllegalArgumentException for
            // a name the enum lacks.
            val answerType = SurveyAnswerType.valueOf(parcel.readString()!!)
            val groupOperator = SurveyLogicOperator.valueOf(parcel.readString()!!)

            val groupSize = parcel.readInt()
            val groups = ArrayList<MultipleChoiceDisplayLogicGroup>(groupSize)
            var i = 0
            // The loop reads exactly the written count, so a count of 2 reads two groups back to
            // back and a count of 0 gives an empty list.
            while (i != groupSize) {
                groups.add(MultipleChoiceDisplayLogicGroup.CREATOR.createFromParcel(parcel))
                i++
            }

            return MultipleChoiceDisplayLogic(
                pointId = pointId,
                answerType = answerType,
                groupOperator = groupOperator,
                groups = groups,
            )
        }

        /**
         * The array starts with every slot null, for the platform to fill.
         */
        override fun newArray(size: Int): Array<MultipleChoiceDisplayLogic?> {
            return arrayOfNulls(size)
        }
    }
}
