/*
 * Describes when a matrix survey point is displayed, using a point id, an answer type, an operator
 * that joins the groups, and a list of groups. Property names map to snake_case keys for
 * kotlinx.serialization. The class can also travel through an Android Parcel: writeToParcel writes
 * the fields in a fixed order, and Creator reads them back in that same order, so the two must
 * change together.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MatrixDisplayLogic(
    @SerialName("point_id")
    override val pointId: Long,
    @SerialName("answer_type")
    override val answerType: SurveyAnswerType,
    @SerialName("group_operator")
    override val groupOperator: SurveyLogicOperator,
    @SerialName("groups")
    val groups: List<MatrixDisplayLogicGroup>
) : DisplayLogic() {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(pointId)
        // Enums are written by name, so renaming a constant breaks reading parcels written before
        // the rename.
        dest.writeString(answerType.name)
        dest.writeString(groupOperator.name)

        // Group count first, then each group in order
        dest.writeInt(groups.size)
        for (group in groups) {
            group.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MatrixDisplayLogic> = Creator()
    }

    class Creator : Parcelable.Creator<MatrixDisplayLogic> {
        override fun createFromParcel(parcel: Parcel): MatrixDisplayLogic {
            val pointId = parcel.readLong()
            // The value read from the parcel is asserted non-null, and valueOf throws if the name
            // matches no constant.
            val answerType = SurveyAnswerType.valueOf(parcel.readString()!!)
            val groupOperator = SurveyLogicOperator.valueOf(parcel.readString()!!)
            val size = parcel.readInt()
            // If the parcel held 3, the loop below reads exactly three groups.
            val groups = ArrayList<MatrixDisplayLogicGroup>(size)
            for (i in 0 until size) {
                // Each group reads its own fields from the current parcel position, so groups must
                // be read in the order they were written.
                groups.add(MatrixDisplayLogicGroup.CREATOR.createFromParcel(parcel))
            }
            return MatrixDisplayLogic(
                pointId = pointId,
                answerType = answerType,
                groupOperator = groupOperator,
                groups = groups,
            )
        }

        override fun newArray(size: Int): Array<MatrixDisplayLogic?> = arrayOfNulls(size)
    }
}
