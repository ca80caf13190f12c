/*
 * Pairs a question header with its text answer and an Int, and flattens all three into one Parcel.
 * The header goes first, the answer next and the Int last. The creator hands the same parcel to
 * each part's CREATOR in that order, because a Parcel is read in sequence.
 */
package com.talsano.surveys.presentation.text.micro

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

internal data class MicroSurveyPointTextItem(
    val header: QuestionHeaderBindingData,
    val answer: MicroSurveyPointTextAnswer,
    val maxAnswerCharacterCount: Int = 0
) : Parcelable {

    /**
     * Each part appends to the shared parcel, so this write order fixes the read order in the
     * creator.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        header.writeToParcel(dest, flags)
        answer.writeToParcel(dest, flags)
        dest.writeInt(maxAnswerCharacterCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<MicroSurveyPointTextItem> {
        override fun createFromParcel(parcel: Parcel): MicroSurveyPointTextItem {
            // The arguments are evaluated left to right, so the header, answer and Int are read in
            // the order they were written.
            return MicroSurveyPointTextItem(
                QuestionHeaderBindingData.CREATOR.createFromParcel(parcel),
                MicroSurveyPointTextAnswer.CREATOR.createFromParcel(parcel),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MicroSurveyPointTextItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MicroSurveyPointTextItem> = Creator()
    }
}
