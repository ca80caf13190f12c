/*
 * Holds a survey form's display rule: a point id, answer type, group operator and a list of
 * groups, which can be flattened into an Android Parcel and rebuilt from one. writeToParcel and
 * Creator.createFromParcel must use the same field order: the long id, both enum names as strings,
 * the group count, then each group written inline by its own parcel code.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FormDisplayLogic(
    @SerialName("point_id") override val pointId: Long,
    @SerialName("answer_type") override val answerType: SurveyAnswerType,
    @SerialName("group_operator") override val groupOperator: SurveyLogicOperator,
    val groups: List<FormDisplayLogicGroup>
) : DisplayLogic() {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pointId)
        parcel.writeString(answerType.name)
        parcel.writeString(groupOperator.name)
        // The count goes before the groups so the reader knows how many entries to read back.
        parcel.writeInt(groups.size)
        groups.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FormDisplayLogic> = Creator()
    }

    class Creator : Parcelable.Creator<FormDisplayLogic> {
        override fun createFromParcel(parcel: Parcel): FormDisplayLogic {
            val pointId = parcel.readLong()
            // enumValueOf throws IllegalArgumentException on an unknown name, and the !! throws on
            // a null string.
            val answerType = enumValueOf<SurveyAnswerType>(parcel.readString()!!)
            val groupOperator = enumValueOf<SurveyLogicOperator>(parcel.readString()!!)
            val groupsSize = parcel.readInt()
            // Presized to the stored count, e.g. 3 groups gives capacity 3.
            val groups = ArrayList<FormDisplayLogicGroup>(groupsSize)
            repeat(groupsSize) {
                groups.add(FormDisplayLogicGroup.CREATOR.createFromParcel(parcel))
            }
            return FormDisplayLogic(pointId, answerType, groupOperator, groups)
        }

        override fun newArray(size: Int): Array<FormDisplayLogic?> {
            return arrayOfNulls(size)
        }
    }
}
