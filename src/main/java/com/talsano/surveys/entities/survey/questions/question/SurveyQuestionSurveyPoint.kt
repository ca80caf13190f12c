/*
 * A question point. The concrete type of settings follows answerType, and answers holds the
 * options in order. The disclaimer, image and mandatory flag are read through settings, so every
 * question type decides these in its own settings class. isCommentAvailableFor checks the answer
 * with the given id, and gives false for a null id. translatedWith translates the point's texts,
 * the settings, and each answer's text, matched by answer id.
 */
package com.talsano.surveys.entities.survey.questions.question

import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.SurveyPointImage
import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A question point: single, multiple, the rating scales, date, text, matrix or file upload. The
 * type of [settings] follows [answerType].
 */
@Parcelize
@Serializable
data class SurveyQuestionSurveyPoint(
    override val id: Long,
    @SerialName("answer_type")
    override val answerType: String,
    override val content: String? = null,
    override val description: String? = null,
    @SerialName("next_survey_point_id")
    override val nextSurveyPointId: Long? = null,
    val settings: SurveyQuestionPointSettings,
    val answers: List<QuestionPointAnswer> = emptyList(),
) : SurveyPoint() {

    /**
     * This is read from settings on every access, so a translated copy reports the translated
     * disclaimer.
     */
    override val disclaimerSettings: DisclaimerSettings?
        get() = settings.disclaimerSettings

    override val surveyPointImage: SurveyPointImage?
        get() = settings.surveyPointImage

    override val isMandatory: Boolean
        get() = settings.isMandatory

    /** True when the answer with [answerId] lets the respondent add a comment. */
    fun isCommentAvailableFor(answerId: Long?): Boolean =
        answerId != null && answers.any { it.id == answerId && it.addingCommentAvailable }

    /**
     * The answers keep their order, ids, comment flags, singleSelection and randomizable values.
     * Only possibleAnswer is looked up, taken from the first translated answer with the same id.
     */
    override fun translatedWith(pointTranslation: SurveyPointTranslation?): SurveyQuestionSurveyPoint = copy(
        content = pointTranslation?.content.ifNullOrBlankNullable(content),
        description = pointTranslation?.description.ifNullOrBlankNullable(description),
        settings = settings.translatedWith(pointTranslation?.settings),
        answers = answers.map { answer ->
            val text = pointTranslation?.answers?.firstOrNull { it.id == answer.id }?.text
            // possibleAnswer is nullable, so the helper's result goes in directly.
            answer.copy(possibleAnswer = text.ifNullOrBlankNullable(answer.possibleAnswer))
        },
    )
}
