/*
 * Holds the selection bounds and prompt text for a multiple-choice question. The limit reaches the
 * device through JSON or a Parcel, can take a translated text, and is checked by isSatisfiedBy.
 */
package com.talsano.surveys.entities.survey.questions.question.multiple

import android.os.Parcel
import android.os.Parcelable

import com.talsano.surveys.entities.survey.translations.MultipleChoiceSelectionLimitTranslation
import com.talsano.surveys.entities.survey.translations.Translatable
import com.talsano.surveys.utils.extensions.ifNullOrBlank

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MultipleChoiceSelectionLimit(
    @SerialName("min") val min: Int,
    @SerialName("max") val max: Int,
    @SerialName("text") val text: String,
) : Parcelable, Translatable<MultipleChoiceSelectionLimitTranslation, MultipleChoiceSelectionLimit> {
    /**
     * A max of zero or less means there is no upper bound.
     */
    val hasMax
        get() = max > 0

    /**
     * Only the text can change. The translation's text goes through ifNullOrBlank with the current
     * text, and min and max are copied unchanged.
     */
    override fun translatedWith(translation: MultipleChoiceSelectionLimitTranslation?): MultipleChoiceSelectionLimit =
        copy(
            text = translation?.text.ifNullOrBlank(text)
        )

    /**
     * Reads min, max and text in the same order writeToParcel writes them. Changing either side
     * alone would misread the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(min)
        parcel.writeInt(max)
        parcel.writeString(text)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * With min 1 and max 0, at least one answer is required and there is no upper bound.
         */
        val DEFAULT = MultipleChoiceSelectionLimit(1, 0, "")

        @JvmField
        val CREATOR: Parcelable.Creator<MultipleChoiceSelectionLimit> =
            object : Parcelable.Creator<MultipleChoiceSelectionLimit> {
                override fun createFromParcel(parcel: Parcel): MultipleChoiceSelectionLimit {
                    return MultipleChoiceSelectionLimit(parcel)
                }

                override fun newArray(size: Int): Array<MultipleChoiceSelectionLimit?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

/**
 * Zero selections, or a selected single-selection answer, always pass. For example, with min 2 and
 * max 3, a count of 1 fails, 3 passes and 4 fails.
 */
fun MultipleChoiceSelectionLimit.isSatisfiedBy(selectedAnswersCount: Int, isSingleSelectionAnswerSelected: Boolean): Boolean =
    if (selectedAnswersCount == 0 || isSingleSelectionAnswerSelected) {
        true
    } else {
        // With no max, any count at or above min passes.
        val hasNotExceededThelimit = !hasMax || selectedAnswersCount <= max
        selectedAnswersCount >= min && hasNotExceededThelimit
    }
