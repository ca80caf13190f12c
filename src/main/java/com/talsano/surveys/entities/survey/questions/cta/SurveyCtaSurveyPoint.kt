/*
 * A call-to-action point. Its type-specific data sits in ctaSettings, which is decoded from the
 * JSON "settings" object. The disclaimer and image are not stored on the point itself and are read
 * through ctaSettings. translatedWith translates the point's own content and description, then
 * gives the translation's settings part to ctaSettings.translatedWith.
 */
package com.talsano.surveys.entities.survey.questions.cta

import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A call-to-action point ("button_next", "button_link", "button_close"). */
@Parcelize
@Serializable
data class SurveyCtaSurveyPoint(
    override val id: Long,
    @SerialName("answer_type")
    override val answerType: String,
    override val content: String? = null,
    override val description: String? = null,
    @SerialName("next_survey_point_id")
    override val nextSurveyPointId: Long? = null,
    @SerialName("settings")
    val ctaSettings: CtaSettings,
) : SurveyPoint() {

    /**
     * This is read from ctaSettings on each access, so a translated copy reports the translated
     * disclaimer without storing it twice.
     */
    override val disclaimerSettings: DisclaimerSettings?
        get() = ctaSettings.disclaimerSettings

    override val surveyPointImage: SurveyPointImage?
        get() = ctaSettings.surveyPointImage

    /**
     * Always false, so this point never counts as mandatory.
     */
    override val isMandatory: Boolean
        get() = false

    /**
     * answerType, id and nextSurveyPointId are kept. ctaSettings keeps its concrete subclass,
     * because each implementation's translatedWith returns a copy of itself.
     */
    override fun translatedWith(pointTranslation: SurveyPointTranslation?): SurveyCtaSurveyPoint = copy(
        content = pointTranslation?.content.ifNullOrBlankNullable(content),
        description = pointTranslation?.description.ifNullOrBlankNullable(description),
        ctaSettings = ctaSettings.translatedWith(pointTranslation?.settings),
    )
}
