/*
 * Settings for the "button_link" call-to-action. They carry a link next to the shared button text,
 * disclaimer, display logic and image. It is decoded when "answer_type" is "button_link" and
 * parcelled via @Parcelize. translatedWith swaps in translated texts and leaves the link and the
 * display logic unchanged.
 */
package com.talsano.surveys.entities.survey.questions.cta

import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.display.DisplayLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.infrastructure.serialization.DisplayLogicSerializer
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "button_link" call-to-action settings.
 */
@Parcelize
@Serializable
@SerialName("button_link")
data class ButtonLinkCtaSettings(
    val link: String? = null,
    @SerialName("text")
    override val buttonText: String? = null,
    @SerialName("disclaimer_settings")
    override val disclaimerSettings: DisclaimerSettings? = null,
    @SerialName("display_logic_operator")
    override val displayLogicOperator: SurveyLogicOperator? = null,
    @SerialName("display_logic")
    override val displayLogic: List<@Serializable(with = DisplayLogicSerializer::class) DisplayLogic> = emptyList(),
    @SerialName("point_image")
    override val surveyPointImage: SurveyPointImage? = null,
) : CtaSettings {

    /**
     * link is not among the copied fields, so every language uses the same link. The disclaimer
     * and image are translated only when they are present here.
     */
    override fun translatedWith(translation: SurveyPointSettingsTranslation?): CtaSettings = copy(
        buttonText = translation?.buttonText.ifNullOrBlankNullable(buttonText),
        disclaimerSettings = disclaimerSettings?.translatedWith(translation?.disclaimerSettings),
        surveyPointImage = surveyPointImage?.translatedWith(translation?.surveyPointImage),
    )

    /**
     * This button always returns null: it names no point of its own.
     */
    override fun getNextSurveyPointId(): Long? = null
}
