/*
 * Describes when a file-upload survey point is shown: its point id, answer type, a group operator
 * and a list of condition groups, with snake_case keys for kotlinx serialization and hand-written
 * parceling. writeToParcel writes the point id, the two enum names, the group count and then each
 * group. CREATOR reads them back in that same order, so the two sides must change together.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileUploadDisplayLogic(
    @SerialName("point_id") override val pointId: Long,
    @SerialName("answer_type") override val answerType: SurveyAnswerType,
    @SerialName("group_operator") override val groupOperator: SurveyLogicOperator,
    val groups: List<FileUploadDisplayLogicGroup>
) : DisplayLogic() {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<FileUploadDisplayLogic> {
            override fun createFromParcel(parcel: Parcel) = FileUploadDisplayLogic(
                pointId = parcel.readLong(),
                answerType = SurveyAnswerType.valueOf(parcel.readString()!!),
                groupOperator = SurveyLogicOperator.valueOf(parcel.readString()!!),
                groups = run {
                    // Groups are stored as a count followed by each group's parcel data
                    val size = parcel.readInt()
                    // Capacity is preset to the stored count and the loop reads exactly that many
                    // group records. For example, a stored 2 reads two groups, and 0 yields an
                    // empty list.
                    val list = ArrayList<FileUploadDisplayLogicGroup>(size)
                    var index = 0
                    while (index != size) {
                        list.add(FileUploadDisplayLogicGroup.CREATOR.createFromParcel(parcel))
                        index++
                    }
                    list
                }
            )

            override fun newArray(size: Int): Array<FileUploadDisplayLogic?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(pointId)
        dest.writeString(answerType.name)
        dest.writeString(groupOperator.name)
        // The count goes before the groups so that CREATOR knows how many group records follow.
        // Each group then appends its own data to the same parcel, in list order.
        dest.writeInt(groups.size)
        for (group in groups) {
            group.writeToParcel(dest, flags)
        }
    }
}
