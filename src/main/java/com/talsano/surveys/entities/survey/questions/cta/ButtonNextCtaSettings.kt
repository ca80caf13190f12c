/*
 * Defines the "button_next" call-to-action settings, read from JSON by kotlinx.serialization
 * (display logic entries go through DisplayLogicSerializer) and passed between Android components
 * as a Parcelable. translatedWith builds a localized copy, keeping display logic and its operator
 * unchanged. writeToParcel and Creator.createFromParcel must handle the fields in the same order
 * with the same presence flags, or every later read is shifted.
 */
package com.talsano.surveys.entities.survey.questions.cta

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.display.DisplayLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.infrastructure.serialization.DisplayLogicSerializer
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("button_next")
@JsonClassDiscriminator("answer_type")
data class ButtonNextCtaSettings(
    @SerialName("text")
    override val buttonText: String? = null,
    @SerialName("disclaimer_settings")
    override val disclaimerSettings: DisclaimerSettings? = null,
    @SerialName("display_logic_operator")
    override val displayLogicOperator: SurveyLogicOperator? = null,
    @SerialName("display_logic")
    override val displayLogic: List<@Serializable(with = DisplayLogicSerializer::class) DisplayLogic> = emptyList(),
    @SerialName("point_image")
    override val surveyPointImage: SurveyPointImage? = null
) : CtaSettings {

    /**
     * A null translation passes null to the nested translatedWith calls, and the current
     * buttonText is the fallback argument to ifNullOrBlankNullable.
     */
    override fun translatedWith(translation: SurveyPointSettingsTranslation?): CtaSettings {
        val disclaimerSettings = disclaimerSettings?.translatedWith(translation?.disclaimerSettings)
        return copy(
            buttonText = translation?.buttonText.ifNullOrBlankNullable(buttonText),
            disclaimerSettings = disclaimerSettings,
            surveyPointImage = surveyPointImage?.translatedWith(translation?.surveyPointImage)
        )
    }

    /**
     * This CTA names no target of its own, so it always answers null.
     */
    override fun getNextSurveyPointId(): Long? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(buttonText)
        // Nullable values are preceded by a presence flag (0 = null, 1 = present)
        if (disclaimerSettings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            disclaimerSettings.writeToParcel(dest, flags)
        }
        if (displayLogicOperator == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(displayLogicOperator.name)
        }
        // The count goes first so the reader can size its list and read exactly that many entries.
        dest.writeInt(displayLogic.size)
        for (item in displayLogic) {
            dest.writeParcelable(item, flags)
        }
        if (surveyPointImage == null) {
            dest.writeInt(0)
            // The image is the last field, so this early return skips nothing else.
            return
        }
        dest.writeInt(1)
        surveyPointImage.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ButtonNextCtaSettings> = Creator()
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    class Creator : Parcelable.Creator<ButtonNextCtaSettings> {

        override fun createFromParcel(source: Parcel): ButtonNextCtaSettings {
            val buttonText = source.readString()
            val disclaimerSettings =
                if (source.readInt() == 0) null else DisclaimerSettings.CREATOR.createFromParcel(source)
            val displayLogicOperator =
                if (source.readInt() == 0) null else SurveyLogicOperator.valueOf(source.readString()!!)
            val size = source.readInt()
            val displayLogic = ArrayList<DisplayLogic>(size)
            for (i in 0 until size) {
                // This class's class loader resolves the concrete DisplayLogic types, and !!
                // throws if an entry comes back null.
                displayLogic.add(source.readParcelable<DisplayLogic>(ButtonNextCtaSettings::class.java.classLoader)!!)
            }
            val surveyPointImage =
                if (source.readInt() != 0) SurveyPointImage.CREATOR.createFromParcel(source) else null
            return ButtonNextCtaSettings(
                buttonText,
                disclaimerSettings,
                displayLogicOperator,
                displayLogic,
                surveyPointImage
            )
        }

        override fun newArray(size: Int): Array<ButtonNextCtaSettings?> = arrayOfNulls(size)
    }
}
