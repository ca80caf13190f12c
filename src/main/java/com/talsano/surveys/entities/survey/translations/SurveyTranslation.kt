package com.talsano.surveys.entities.survey.translations

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One language of a survey: the texts of its points and its messages. [id] is the survey's id.
 */
@Serializable
data class SurveyTranslation(
    @SerialName("survey_id")
    val id: String,
    @SerialName("language_code")
    val languageCode: String,
    val points: List<SurveyPointTranslation> = emptyList(),
    val settings: SurveyTranslationSettings? = null,
)

@Serializable
data class SurveyTranslationSettings(
    val messages: SurveyMessagesTranslation? = null,
)

@Serializable
data class SurveyMessagesTranslation(
    @SerialName("answer_required")
    val answerRequiredText: String? = null,
    @SerialName("input_text_placeholder")
    val inputTextPlaceholder: String? = null,
    @SerialName("file_add")
    val fileAddText: String? = null,
    @SerialName("file_uploading")
    val fileUploadingText: String? = null,
    @SerialName("file_still_uploading")
    val fileStillUploadingText: String? = null,
    @SerialName("navigation_back")
    val navigationBackText: String? = null,
    @SerialName("submit")
    val submitText: String? = null,
)

/**
 * The texts of one point (matched by [id]): its content, description, answer and form field
 * labels, and its settings' texts.
 */
@Serializable
data class SurveyPointTranslation(
    val id: Long,
    val content: String? = null,
    val description: String? = null,
    val answers: List<SurveyPointAnswerTranslation> = emptyList(),
    val fields: List<SurveyPointAnswerTranslation> = emptyList(),
    val settings: SurveyPointSettingsTranslation? = null,
)

/** The text of one answer option, matrix row or form field, matched by [id]. */
@Serializable
data class SurveyPointAnswerTranslation(
    val id: Long,
    val text: String? = null,
)

@Serializable
data class SurveyPointSettingsTranslation(
    @SerialName("disclaimer_settings")
    val disclaimerSettings: DisclaimerSettingsTranslation? = null,
    @SerialName("point_image")
    val surveyPointImage: SurveyPointImageTranslation? = null,
    @SerialName("text")
    val buttonText: String? = null,
    @SerialName("comment_label")
    val commentLabel: String? = null,
    @SerialName("left_text")
    val leftText: String? = null,
    @SerialName("right_text")
    val rightText: String? = null,
    @SerialName("selection_limit")
    val selectionLimit: MultipleChoiceSelectionLimitTranslation? = null,
)

@Serializable
data class SurveyPointImageTranslation(
    val image: ImageTranslation? = null,
)
