/*
 * Holds an image URL and an optional description, and can be parceled on Android and serialized
 * with kotlinx.serialization. translatedWith returns a copy where only the description is derived
 * from the translation; the url is kept. The parcel holds url, then description, and the Creator
 * must read them in that order.
 */
package com.talsano.surveys.entities.survey.questions

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.translations.ImageTranslation
import com.talsano.surveys.entities.survey.translations.Translatable
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.serialization.Serializable

@Serializable
data class Image(
    val url: String,
    val description: String?,
) : Parcelable, Translatable<ImageTranslation, Image> {

    override fun translatedWith(translation: ImageTranslation?): Image = copy(
        description = translation?.description.ifNullOrBlankNullable(description)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            // The url is asserted non-null, so a null string in the first slot throws here.
            return Image(
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = Creator()
    }
}
