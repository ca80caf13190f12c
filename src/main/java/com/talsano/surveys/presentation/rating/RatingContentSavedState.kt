/*
 * Holds the user's progress on a rating question (chosen answer, comments keyed by answer id, and
 * a flag) and writes it to a Parcel by hand. Creator reads fields back in exactly the order
 * writeToParcel emits them.
 */
package com.talsano.surveys.presentation.rating

import android.os.Parcel
import android.os.Parcelable

internal data class RatingContentSavedState(
    val selectedAnswerId: Long?,
    val commentsByAnswer: Map<Long, String>,
    val wasAnswerWithCommentSelectedFirst: Boolean
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The nullable id is written as a 0/1 presence flag, followed by the long only when
        // present; null gives just 0, and 42 gives 1 then 42.
        if (selectedAnswerId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(selectedAnswerId)
        }
        // Size comes first so the reader knows how many key-value pairs follow.
        dest.writeInt(commentsByAnswer.size)
        commentsByAnswer.forEach { entry ->
            dest.writeLong(entry.key)
            dest.writeString(entry.value)
        }
        dest.writeInt(if (wasAnswerWithCommentSelectedFirst) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<RatingContentSavedState> {

        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): RatingContentSavedState {
            val selectedAnswerId = when (parcel.readInt()) {
                0 -> null
                else -> parcel.readLong()
            }
            val commentsSize = parcel.readInt()
            // LinkedHashMap sized to the count keeps entries in the order they were written.
            val commentsByAnswer = LinkedHashMap<Long, String?>(commentsSize)
            repeat(commentsSize) {
                commentsByAnswer[parcel.readLong()] = parcel.readString()
            }
            val wasAnswerWithCommentSelectedFirst = parcel.readInt() != 0
            return RatingContentSavedState(
                selectedAnswerId,
                commentsByAnswer as Map<Long, String>,
                wasAnswerWithCommentSelectedFirst
            )
        }

        override fun newArray(size: Int): Array<RatingContentSavedState?> =
            arrayOfNulls(size)
    }

    companion object {
        const val KEY = "SAVED_STATE"

        @JvmField
        val CREATOR: Parcelable.Creator<RatingContentSavedState> = Creator()
    }
}
