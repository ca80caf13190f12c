/*
 * Holds one selectable answer option together with its comment settings, the comment text typed
 * for it and whether it is selected; only `comment` and `isSelected` can change after
 * construction. `equals` and `hashCode` use all eight properties. `writeToParcel` and
 * `Creator.createFromParcel` must keep the same field order, because a Parcel is read back
 * strictly in the order it was written.
 */
package com.talsano.surveys.presentation.single.micro

import android.os.Parcel
import android.os.Parcelable

internal class MicroSurveyPointSingleAnswerItem(
    val id: Long,
    val title: String,
    val isCommentAvailable: Boolean,
    val isCommentMandatory: Boolean,
    val commentLabel: String,
    val commentHint: String,
    var comment: String,
    var isSelected: Boolean,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using `is` means an instance of a subclass never
        // equals a plain instance.
        if (javaClass != other?.javaClass) return false

        other as MicroSurveyPointSingleAnswerItem

        if (id != other.id) return false
        if (isCommentAvailable != other.isCommentAvailable) return false
        if (isCommentMandatory != other.isCommentMandatory) return false
        if (isSelected != other.isSelected) return false
        if (title != other.title) return false
        if (commentLabel != other.commentLabel) return false
        if (commentHint != other.commentHint) return false
        // Because `comment` and `isSelected` are vars and take part here, changing them after the
        // item is stored in a hash-based set or used as a map key leaves it in the wrong bucket.
        if (comment != other.comment) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same properties as `equals`, so equal items always produce equal hashes.
        var result = id.hashCode()
        result = 31 * result + isCommentAvailable.hashCode()
        result = 31 * result + isCommentMandatory.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + commentLabel.hashCode()
        result = 31 * result + commentHint.hashCode()
        result = 31 * result + comment.hashCode()
        return result
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        // Booleans are written as 1 or 0, and `createFromParcel` reads any non-zero value back as
        // true.
        dest.writeInt(if (isCommentAvailable) 1 else 0)
        dest.writeInt(if (isCommentMandatory) 1 else 0)
        dest.writeString(commentLabel)
        dest.writeString(commentHint)
        dest.writeString(comment)
        // Moving any write here shifts every later read in `createFromParcel`, which would
        // silently swap strings or fail on type.
        dest.writeInt(if (isSelected) 1 else 0)
    }

    class Creator : Parcelable.Creator<MicroSurveyPointSingleAnswerItem> {

        override fun createFromParcel(parcel: Parcel): MicroSurveyPointSingleAnswerItem {
            return MicroSurveyPointSingleAnswerItem(
                id = parcel.readLong(),
                title = parcel.readString()!!,
                isCommentAvailable = parcel.readInt() != 0,
                isCommentMandatory = parcel.readInt() != 0,
                commentLabel = parcel.readString()!!,
                commentHint = parcel.readString()!!,
                comment = parcel.readString()!!,
                isSelected = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<MicroSurveyPointSingleAnswerItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MicroSurveyPointSingleAnswerItem> = Creator()
    }
}
