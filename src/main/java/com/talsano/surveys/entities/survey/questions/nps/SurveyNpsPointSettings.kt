package com.talsano.surveys.entities.survey.questions.nps

import android.os.Parcelable
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.display.DisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.infrastructure.serialization.DisplayLogicSerializer
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Checks if the comment feature is available for the given score.
 *
 * @param score The score to be validated.
 * @return true if the comment feature is enabled, the score is not null, and either no comment scores are set or the score is one of them, false otherwise.
 */
fun SurveyNpsPointSettings.isCommentAvailableFor(score: Int?): Boolean {
    // An empty or absent score list allows comments for every score; a null score is still
    // rejected below.
    val isScoreLowEnough = commentScores.isNullOrEmpty() || commentScores.any { it.value == score }
    val scoreNotNull = score != null
    return addComment && scoreNotNull && isScoreLowEnough
}

/**
 * Settings of an NPS point (scores 0 to 10). [commentScores] limits the comment field to those
 * scores; none means every score.
 */
@Parcelize
@Serializable
data class SurveyNpsPointSettings(
    val logic: List<SurveyPointRangeLogic>? = null,
    val mandatory: Boolean = false,
    @SerialName("add_comment")
    val addComment: Boolean = false,
    @SerialName("comment_mandatory")
    val isCommentMandatory: Boolean? = null,
    @SerialName("comment_scores")
    val commentScores: List<SurveyNpsScore>? = null,
    @SerialName("comment_label")
    val commentLabel: String? = null,
    @SerialName("text_on_the_left")
    val textOnTheLeft: String? = null,
    @SerialName("text_on_the_right")
    val textOnTheRight: String? = null,
    @SerialName("answers_layout")
    val answersLayout: AnswerLayout? = null,
    @SerialName("disclaimer_settings")
    val disclaimerSettings: DisclaimerSettings? = null,
    @SerialName("display_logic_operator")
    val displayLogicOperator: SurveyLogicOperator? = null,
    @SerialName("display_logic")
    val displayLogic: List<@Serializable(with = DisplayLogicSerializer::class) DisplayLogic> = emptyList(),
    @SerialName("point_image")
    val surveyPointImage: SurveyPointImage? = null,
) : Parcelable {

    val isMandatory: Boolean
        get() = mandatory

    fun translatedWith(translation: SurveyPointSettingsTranslation?): SurveyNpsPointSettings = copy(
        disclaimerSettings = disclaimerSettings?.translatedWith(translation?.disclaimerSettings),
        surveyPointImage = surveyPointImage?.translatedWith(translation?.surveyPointImage),
        commentLabel = translation?.commentLabel.ifNullOrBlankNullable(commentLabel),
        textOnTheLeft = translation?.leftText.ifNullOrBlankNullable(textOnTheLeft),
        textOnTheRight = translation?.rightText.ifNullOrBlankNullable(textOnTheRight),
    )
}
