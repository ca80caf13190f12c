/*
 * Describes a file-upload survey question as an immutable data class that kotlinx.serialization
 * reads and writes under the name "file_upload", and that can also be passed as a Parcelable.
 * Fields map to snake_case JSON keys, and the category and display-logic lists use custom
 * serializers. Callers read isMandatory rather than the nullable flag, and call translatedWith to
 * get a localized copy.
 */
package com.talsano.surveys.entities.survey.questions.question.fileUpload

import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.display.DisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.fileUpload.SurveyPointFileUploadLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.infrastructure.serialization.DisplayLogicSerializer
import com.talsano.surveys.infrastructure.serialization.FileUploadCategorySerializer
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Only logic, max_files, accepted_categories and max_upload_wait_ms lack defaults, so JSON without
 * any of them fails to decode; the other keys may be omitted.
 */
@Parcelize
@Serializable
@SerialName("file_upload")
@JsonClassDiscriminator("answer_type")
data class SurveyPointFileUploadSettings(
    val logic: List<SurveyPointFileUploadLogic>,
    val mandatory: Boolean? = null,
    @SerialName("max_files")
    val maxFiles: Int,
    @SerialName("accepted_categories")
    val acceptedCategories: List<@Serializable(with = FileUploadCategorySerializer::class) FileUploadCategory>,
    @SerialName("max_upload_wait_ms")
    val maxUploadWaitMs: Long,
    @SerialName("disclaimer_settings")
    override val disclaimerSettings: DisclaimerSettings? = null,
    @SerialName("display_logic_operator")
    override val displayLogicOperator: SurveyLogicOperator? = null,
    @SerialName("display_logic")
    override val displayLogic: List<@Serializable(with = DisplayLogicSerializer::class) DisplayLogic> = emptyList(),
    @SerialName("point_image")
    override val surveyPointImage: SurveyPointImage? = null,
) : SurveyQuestionPointSettings {

    /**
     * A missing or null mandatory value counts as optional, so null gives false.
     */
    override val isMandatory: Boolean
        get() = mandatory ?: false

    /**
     * Only the disclaimer and the point image are translated; a setting that is null stays null
     * whatever translation is given.
     */
    override fun translatedWith(translation: SurveyPointSettingsTranslation?): SurveyQuestionPointSettings {
        // copy returns a new instance and leaves this one as it was; logic, limits and display
        // logic carry over unchanged.
        return copy(
            disclaimerSettings = disclaimerSettings?.translatedWith(translation?.disclaimerSettings),
            surveyPointImage = surveyPointImage?.translatedWith(translation?.surveyPointImage)
        )
    }
}
