package com.talsano.surveys.entities.survey.questions.question.rating.csat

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
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.questions.question.rating.SurveyPointRatingSettings

/**
 * Settings of a "csat" question.
 */
@Parcelize
@Serializable
@SerialName("csat")
data class SurveyPointCsatSettings(
    val logic: List<SurveyPointRangeLogic>? = null,
    val mandatory: Boolean? = null,
    @SerialName("add_comment")
    val addComment: Boolean = false,
    @SerialName("comment_mandatory")
    override val isCommentMandatory: Boolean? = null,
    @SerialName("comment_label")
    val commentLabel: String? = null,
    @SerialName("left_text")
    val leftText: String? = null,
    @SerialName("right_text")
    val rightText: String? = null,
    @SerialName("disclaimer_settings")
    override val disclaimerSettings: DisclaimerSettings? = null,
    @SerialName("display_logic_operator")
    override val displayLogicOperator: SurveyLogicOperator? = null,
    @SerialName("display_logic")
    override val displayLogic: List<@Serializable(with = DisplayLogicSerializer::class) DisplayLogic> = emptyList(),
    @SerialName("point_image")
    override val surveyPointImage: SurveyPointImage? = null,
) : SurveyPointRatingSettings {

    /** A missing "mandatory" makes the question optional. */
    override val isMandatory: Boolean
        get() = mandatory ?: false

    /** Only the texts change; logic and display logic pass through unchanged. */
    override fun translatedWith(translation: SurveyPointSettingsTranslation?): SurveyPointCsatSettings = copy(
        disclaimerSettings = disclaimerSettings?.translatedWith(translation?.disclaimerSettings),
        surveyPointImage = surveyPointImage?.translatedWith(translation?.surveyPointImage),
        commentLabel = translation?.commentLabel.ifNullOrBlankNullable(commentLabel),
        leftText = translation?.leftText.ifNullOrBlankNullable(leftText),
        rightText = translation?.rightText.ifNullOrBlankNullable(rightText),
    )
}
