package com.talsano.surveys.entities.survey.questions.cta

import android.os.Parcelable
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.display.DisplayLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Settings of a call-to-action point; "answer_type" picks next, link or close.
 */
@Serializable
@JsonClassDiscriminator("answer_type")
sealed interface CtaSettings : Parcelable {
    val buttonText: String?
    val disclaimerSettings: DisclaimerSettings?
    val displayLogicOperator: SurveyLogicOperator?
    val displayLogic: List<DisplayLogic>
    val surveyPointImage: SurveyPointImage?

    fun translatedWith(translation: SurveyPointSettingsTranslation?): CtaSettings

    /** The point a CTA leads to by itself, or null to follow the survey order. */
    fun getNextSurveyPointId(): Long?
}
