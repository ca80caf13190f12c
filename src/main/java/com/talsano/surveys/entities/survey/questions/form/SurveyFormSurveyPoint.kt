/*
 * A contact form point, made of a list of fields plus settings. The settings default to an empty
 * SurveyFormPointSettings when the JSON omits them. The disclaimer, image and mandatory flag are
 * all read through settings. translatedWith translates the point's content and description, the
 * settings' disclaimer and image, and each field's label, matched by field id.
 */
package com.talsano.surveys.entities.survey.questions.form

import android.os.Parcelable
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.display.DisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyPointFormLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.infrastructure.serialization.DisplayLogicSerializer
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A contact form point ("form"): one answer per field. */
@Parcelize
@Serializable
data class SurveyFormSurveyPoint(
    override val id: Long,
    @SerialName("answer_type")
    override val answerType: String,
    override val content: String? = null,
    override val description: String? = null,
    @SerialName("next_survey_point_id")
    override val nextSurveyPointId: Long? = null,
    val settings: SurveyFormPointSettings = SurveyFormPointSettings(),
    val fields: List<SurveyFormField> = emptyList(),
) : SurveyPoint() {

    /**
     * Returns fields itself, with no filtering or reordering.
     */
    val allFields: List<SurveyFormField>
        get() = fields

    override val disclaimerSettings: DisclaimerSettings?
        get() = settings.disclaimerSettings

    override val surveyPointImage: SurveyPointImage?
        get() = settings.surveyPointImage

    /**
     * A missing or null "mandatory" in settings makes the form optional.
     */
    override val isMandatory: Boolean
        get() = settings.mandatory ?: false

    /**
     * Each field looks up its label in the translation's fields by id, and the first entry with
     * that id wins. For example, field 7 takes the text of the first translated entry with id 7.
     * Field 8, which has no entry, passes null to the helper with its own label as the fallback.
     * The order, ids, types and required flags of the fields are unchanged.
     */
    override fun translatedWith(pointTranslation: SurveyPointTranslation?): SurveyFormSurveyPoint = copy(
        content = pointTranslation?.content.ifNullOrBlankNullable(content),
        description = pointTranslation?.description.ifNullOrBlankNullable(description),
        settings = settings.translatedWith(pointTranslation?.settings),
        fields = fields.map { field ->
            val label = pointTranslation?.fields?.firstOrNull { it.id == field.id }?.text
            // label is a non-null String but the helper's result is nullable, so ?: field.label
            // keeps the current label if the helper gives null.
            field.copy(label = label.ifNullOrBlankNullable(field.label) ?: field.label)
        },
    )
}

/**
 * Settings of a form point. Every property has a default, so a "settings" object with any keys
 * missing still decodes. The form logic and display logic pass through translation unchanged.
 */
@Parcelize
@Serializable
data class SurveyFormPointSettings(
    val logic: List<SurveyPointFormLogic>? = null,
    val mandatory: Boolean? = null,
    @SerialName("disclaimer_settings")
    val disclaimerSettings: DisclaimerSettings? = null,
    @SerialName("display_logic_operator")
    val displayLogicOperator: SurveyLogicOperator? = null,
    @SerialName("display_logic")
    val displayLogic: List<@Serializable(with = DisplayLogicSerializer::class) DisplayLogic> = emptyList(),
    @SerialName("point_image")
    val surveyPointImage: SurveyPointImage? = null,
) : Parcelable {
    /**
     * Only the disclaimer and image are translated, and only when they are present.
     */
    fun translatedWith(translation: SurveyPointSettingsTranslation?): SurveyFormPointSettings = copy(
        disclaimerSettings = disclaimerSettings?.translatedWith(translation?.disclaimerSettings),
        surveyPointImage = surveyPointImage?.translatedWith(translation?.surveyPointImage),
    )
}
