package com.talsano.surveys.entities.survey.questions.question

import android.os.Parcelable
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.display.DisplayLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.infrastructure.serialization.SurveyQuestionPointSettingsSerializer
import kotlinx.serialization.Serializable

/**
 * Settings of a question point; the concrete type follows the point's answer type (see
 * SurveyQuestionPointSettingsSerializer).
 */
@Serializable(with = SurveyQuestionPointSettingsSerializer::class)
interface SurveyQuestionPointSettings : Parcelable {
    val disclaimerSettings: DisclaimerSettings?
    val displayLogicOperator: SurveyLogicOperator?
    val displayLogic: List<DisplayLogic>
    val surveyPointImage: SurveyPointImage?
    val isMandatory: Boolean

    /** Whether the answer options are shown in random order. */
    val randomizeAnswers: Boolean
        get() = false

    fun translatedWith(translation: SurveyPointSettingsTranslation?): SurveyQuestionPointSettings
}
