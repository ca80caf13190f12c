/*
 * Parcels one matrix display-logic group by hand, keeping two id lists. Unlike the form group, its
 * operator defaults to OR when JSON omits it.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.matrix.SurveyLogicMatrixCondition
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * [value] holds column ids, [answerId] the row ids they are checked on, joined by
 * [answerIdOperator].
 */
@Serializable
data class MatrixDisplayLogicGroup(
    val condition: SurveyLogicMatrixCondition,
    val value: List<Long> = emptyList(),
    @SerialName("answer_id")
    val answerId: List<Long> = emptyList(),
    @SerialName("answer_id_operator")
    val answerIdOperator: SurveyLogicOperator = SurveyLogicOperator.OR,
) : Parcelable {
    /**
     * Each list goes as its size and then its entries, and the operator goes last; value [4] and
     * answerId [1, 2] write condition, 1, 4, 2, 1, 2, operator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(condition.name)
        parcel.writeInt(value.size)
        value.forEach { parcel.writeLong(it) }
        parcel.writeInt(answerId.size)
        answerId.forEach { parcel.writeLong(it) }
        parcel.writeString(answerIdOperator.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as the static field the platform looks up when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MatrixDisplayLogicGroup> =
            object : Parcelable.Creator<MatrixDisplayLogicGroup> {
                // Named arguments are evaluated in the order written, which matches the write
                // order; swapping the value and answerId lines would silently exchange the two
                // lists.
                override fun createFromParcel(parcel: Parcel) = MatrixDisplayLogicGroup(
                    condition = SurveyLogicMatrixCondition.valueOf(parcel.readString()!!),
                    value = List(parcel.readInt()) { parcel.readLong() },
                    answerId = List(parcel.readInt()) { parcel.readLong() },
                    answerIdOperator = SurveyLogicOperator.valueOf(parcel.readString()!!),
                )

                override fun newArray(size: Int) = arrayOfNulls<MatrixDisplayLogicGroup>(size)
            }
    }
}
