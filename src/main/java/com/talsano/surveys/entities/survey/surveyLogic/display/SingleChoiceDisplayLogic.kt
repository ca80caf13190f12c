/*
 * Holds a display rule for a single-choice survey point, loaded from JSON by kotlinx.serialization
 * under snake_case keys and passed between Android components as a Parcelable. writeToParcel
 * writes the point id, then the answer type and group operator as enum names, then a group count
 * and each group's own record. The private parcel constructor reads these fields back in exactly
 * that order, so the two must be changed together.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SingleChoiceDisplayLogic(
    @SerialName("point_id")
    override val pointId: Long,
    @SerialName("answer_type")
    override val answerType: SurveyAnswerType,
    @SerialName("group_operator")
    override val groupOperator: SurveyLogicOperator,
    val groups: List<SingleChoiceDisplayLogicGroup>
) : DisplayLogic(), Parcelable {
    /**
     * A null string makes !! throw, and a name not in the enum makes valueOf throw
     * IllegalArgumentException.
     */
    private constructor(parcel: Parcel) : this(
        pointId = parcel.readLong(),
        answerType = SurveyAnswerType.valueOf(parcel.readString()!!),
        groupOperator = SurveyLogicOperator.valueOf(parcel.readString()!!),
        groups = arrayListOf<SingleChoiceDisplayLogicGroup>().also { list ->
            val size = parcel.readInt()
            // Groups are read one after another with no marker between them, so each call must
            // consume exactly what that group's writeToParcel wrote.
            repeat(size) {
                list.add(SingleChoiceDisplayLogicGroup.CREATOR.createFromParcel(parcel))
            }

        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pointId)
        parcel.writeString(answerType.name)
        parcel.writeString(groupOperator.name)
        parcel.writeInt(groups.size)
        groups.forEach { group ->
            group.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleChoiceDisplayLogic> =
            object : Parcelable.Creator<SingleChoiceDisplayLogic> {
                override fun createFromParcel(parcel: Parcel) = SingleChoiceDisplayLogic(parcel)
                override fun newArray(size: Int) = arrayOfNulls<SingleChoiceDisplayLogic>(size)
            }
    }
}
