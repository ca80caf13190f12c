/*
 * An NPS point. Its disclaimer, image and mandatory flag all come from settings, which fall back
 * to a default SurveyNpsPointSettings() when the JSON has no "settings". translatedWith translates
 * the point's content and description and hands the translation's settings part to
 * settings.translatedWith.
 */
package com.talsano.surveys.entities.survey.questions.nps

import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An NPS point ("nps"): one score from 0 to 10. */
@Parcelize
@Serializable
data class SurveyNpsSurveyPoint(
    override val id: Long,
    @SerialName("answer_type")
    override val answerType: String,
    override val content: String? = null,
    override val description: String? = null,
    @SerialName("next_survey_point_id")
    override val nextSurveyPointId: Long? = null,
    val settings: SurveyNpsPointSettings = SurveyNpsPointSettings(),
) : SurveyPoint() {

    override val disclaimerSettings: DisclaimerSettings?
        get() = settings.disclaimerSettings

    override val surveyPointImage: SurveyPointImage?
        get() = settings.surveyPointImage

    /**
     * Whether the point is mandatory is decided entirely by settings; the point adds no rule of
     * its own.
     */
    override val isMandatory: Boolean
        get() = settings.isMandatory

    /**
     * settings is never null, so settings.translatedWith runs even when pointTranslation is null,
     * and it then receives null.
     */
    override fun translatedWith(pointTranslation: SurveyPointTranslation?): SurveyNpsSurveyPoint = copy(
        content = pointTranslation?.content.ifNullOrBlankNullable(content),
        description = pointTranslation?.description.ifNullOrBlankNullable(description),
        settings = settings.translatedWith(pointTranslation?.settings),
    )
}
