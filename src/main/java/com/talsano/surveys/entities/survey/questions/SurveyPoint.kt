package com.talsano.surveys.entities.survey.questions

import android.os.Parcelable
import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.infrastructure.serialization.SurveyPointSerializer
import kotlinx.serialization.Serializable

/**
 * One point (page item) of a survey. The JSON's "answer_type" picks the subclass: question types,
 * "nps", "form" and the "button_*" call-to-action types (see SurveyPointSerializer).
 */
@Serializable(with = SurveyPointSerializer::class)
abstract class SurveyPoint : Parcelable {
    abstract val id: Long
    abstract val answerType: String
    abstract val content: String?
    abstract val description: String?
    abstract val nextSurveyPointId: Long?
    abstract val disclaimerSettings: DisclaimerSettings?
    abstract val surveyPointImage: SurveyPointImage?
    abstract val isMandatory: Boolean

    /** A copy with the translated texts; texts the translation lacks stay as they are. */
    abstract fun translatedWith(pointTranslation: SurveyPointTranslation?): SurveyPoint
}
