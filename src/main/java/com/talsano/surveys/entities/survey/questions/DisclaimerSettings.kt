/*
 * Holds a point's disclaimer texts and checkbox flags. It decodes them from JSON with snake_case
 * keys and writes them to and reads them from a Parcel by hand. translatedWith builds a copy in
 * another language. getCheckboxStateToSend maps the settings and the respondent's tick to the
 * value sent with an answer, and gives null unless the checkbox is visible.
 */
package com.talsano.surveys.entities.survey.questions

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.translations.DisclaimerSettingsTranslation
import com.talsano.surveys.entities.survey.translations.Translatable
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The disclaimer shown under a point, with an optional consent checkbox.
 */
@Serializable
data class DisclaimerSettings(
    val title: String? = null,
    val description: String? = null,
    @SerialName("checkbox_label")
    val checkboxLabel: String? = null,
    @SerialName("checkbox_visible")
    val checkboxVisible: Boolean = false,
    @SerialName("checkbox_required")
    val checkboxRequired: Boolean = false,
) : Parcelable, Translatable<DisclaimerSettingsTranslation, DisclaimerSettings> {

    /**
     * Each text comes from ifNullOrBlankNullable on the translation's text, with this object's own
     * text as the fallback, so a null translation falls back for all three. Both checkbox flags
     * are copied unchanged.
     */
    override fun translatedWith(translation: DisclaimerSettingsTranslation?): DisclaimerSettings = copy(
        title = translation?.title.ifNullOrBlankNullable(title),
        description = translation?.description.ifNullOrBlankNullable(description),
        checkboxLabel = translation?.checkboxLabel.ifNullOrBlankNullable(checkboxLabel),
    )

    /**
     * The write order here must match the read order in createFromParcel, because a Parcel stores
     * values without names; moving one line would shift every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(checkboxLabel)
        // Booleans go in as 1 or 0 and come back as != 0, so any nonzero int reads as true.
        parcel.writeInt(if (checkboxVisible) 1 else 0)
        parcel.writeInt(if (checkboxRequired) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DisclaimerSettings> = object : Parcelable.Creator<DisclaimerSettings> {
            override fun createFromParcel(parcel: Parcel) = DisclaimerSettings(
                title = parcel.readString(),
                description = parcel.readString(),
                checkboxLabel = parcel.readString(),
                checkboxVisible = parcel.readInt() != 0,
                checkboxRequired = parcel.readInt() != 0,
            )

            override fun newArray(size: Int) = arrayOfNulls<DisclaimerSettings>(size)
        }
    }
}

/**
 * The consent state sent with an answer: null when there is no disclaimer checkbox to tick.
 */
fun getCheckboxStateToSend(settings: DisclaimerSettings?, accepted: Boolean): Boolean? =
    if (settings?.checkboxVisible == true) accepted else null
