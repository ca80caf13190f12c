/*
 * Holds one answer option of a micro-survey multiple-choice point, with its comment label, hint
 * and text and its selection flags, and carries it across Parcel boundaries. writeToParcel writes
 * the eight properties in a fixed order, and the nested Creator, published through CREATOR, reads
 * them back in that same order. equals and hashCode both use every property, including the mutable
 * comment and isSelected, so an item's hash follows its current comment and selection.
 */
package com.talsano.surveys.presentation.multiple.micro

import android.os.Parcel
import android.os.Parcelable

internal class MicroSurveyPointMultipleAnswerItem(
    val id: Long,
    val title: String,
    val isCommentAvailable: Boolean,
    val commentLabel: String,
    val commentHint: String,
    var comment: String,
    var isSelected: Boolean,
    val isSingleSelection: Boolean,
) : Parcelable {

    /**
     * Booleans are stored as ints (1 or 0). The write order must match createFromParcel exactly,
     * because a Parcel keeps no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeInt(if (isCommentAvailable) 1 else 0)
        parcel.writeString(commentLabel)
        parcel.writeString(commentHint)
        parcel.writeString(comment)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isSingleSelection) 1 else 0)
    }

    /**
     * The exact runtime class must match, so an instance of a subclass is never equal to an
     * instance of this class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MicroSurveyPointMultipleAnswerItem

        if (id != other.id) return false
        if (title != other.title) return false
        if (isCommentAvailable != other.isCommentAvailable) return false
        if (commentLabel != other.commentLabel) return false
        if (commentHint != other.commentHint) return false
        if (comment != other.comment) return false
        if (isSelected != other.isSelected) return false
        if (isSingleSelection != other.isSingleSelection) return false

        return true
    }

    /**
     * Combines the same fields as equals with the multiplier 31, so two equal items always produce
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + isCommentAvailable.hashCode()
        result = 31 * result + commentLabel.hashCode()
        result = 31 * result + commentHint.hashCode()
        result = 31 * result + comment.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + isSingleSelection.hashCode()
        return result
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<MicroSurveyPointMultipleAnswerItem> {
        /**
         * readString()!! throws if a null string was read, and any nonzero int is read back as
         * true.
         */
        override fun createFromParcel(parcel: Parcel): MicroSurveyPointMultipleAnswerItem =
            MicroSurveyPointMultipleAnswerItem(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
            )

        override fun newArray(size: Int): Array<MicroSurveyPointMultipleAnswerItem?> =
            arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MicroSurveyPointMultipleAnswerItem> = Creator()
    }
}
