/*
 * Pairs an Image with a position that serialized data names mobile_position. Translation only
 * reaches the nested image through the translation's image part, and the position is copied
 * unchanged. The parcel holds the Image's fields first and the position after them, so the Creator
 * reads them in that order.
 */
package com.talsano.surveys.entities.survey.questions

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.translations.SurveyPointImageTranslation
import com.talsano.surveys.entities.survey.translations.Translatable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SurveyPointImage(
    val image: Image,
    @SerialName("mobile_position")
    val position: ImagePosition
) : Parcelable, Translatable<SurveyPointImageTranslation, SurveyPointImage> {

    override fun translatedWith(translation: SurveyPointImageTranslation?): SurveyPointImage = copy(
        image = image.translatedWith(translation?.image)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        image.writeToParcel(parcel, flags)
        // Writes the constant name, for example TOP, not the serial name "top".
        parcel.writeString(position.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SurveyPointImage> {
        override fun createFromParcel(parcel: Parcel): SurveyPointImage {
            return SurveyPointImage(
                Image.CREATOR.createFromParcel(parcel),
                ImagePosition.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<SurveyPointImage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyPointImage> = Creator()
    }
}
