/*
 * Holds a smiley scale's style type and optional color, read from JSON or passed through a Parcel.
 * The Parcel form stores the type by its enum constant name, so it does not depend on the JSON
 * names.
 */
package com.talsano.surveys.entities.survey.questions.question.smileyScale

import android.os.Parcel
import android.os.Parcelable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmileyScaleStyle(
    @SerialName("type") val type: SmileyScaleStyleType,
    @SerialName("color") val color: String?,
) : Parcelable {
    /**
     * valueOf throws if the stored name matches no SmileyScaleStyleType constant. Color may come
     * back as null.
     */
    constructor(parcel: Parcel) : this(
        SmileyScaleStyleType.valueOf(parcel.readString()!!),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the constant name, not the SerialName, before the color, matching the
        // constructor's read order.
        parcel.writeString(type.name)
        parcel.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmileyScaleStyle> =
            object : Parcelable.Creator<SmileyScaleStyle> {
                override fun createFromParcel(parcel: Parcel): SmileyScaleStyle {
                    return SmileyScaleStyle(parcel)
                }

                override fun newArray(size: Int): Array<SmileyScaleStyle?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
