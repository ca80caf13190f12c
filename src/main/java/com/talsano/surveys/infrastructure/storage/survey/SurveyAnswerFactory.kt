/*
 * Turns the raw answers for one survey point into a QuestionAnswerItem that holds a typed
 * QuestionAnswered and a list of text values. The public create method branches on the point's
 * runtime class. Question points are then routed a second time by their answerType string, to one
 * createFor method per kind. Each of those checks the answer count with require, takes ids and
 * text from the raw answers, and passes them to a create...Answer builder that assembles the item.
 * The object keeps no state, so calls can come in any order.
 */
package com.talsano.surveys.infrastructure.storage.survey

import com.talsano.surveys.components.surveyLogic.toFormAnswers
import com.talsano.surveys.core.logic.display.models.FormAnswer
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import com.talsano.surveys.entities.models.MatrixAnswer
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.storage.interfaces.QuestionAnswerItem

object SurveyAnswerFactory {

    @Suppress("CyclomaticComplexMethod")
    fun create(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
    ): QuestionAnswerItem =
        when (surveyPoint) {
            is SurveyQuestionSurveyPoint -> createForQuestionPoint(surveyPoint, answers)
            is SurveyNpsSurveyPoint -> createForNpsPoint(surveyPoint, answers)
            is SurveyFormSurveyPoint -> createForFormPoint(surveyPoint, answers)
            is SurveyCtaSurveyPoint -> createCtaAnswer(surveyPoint.id)
            else -> throw IllegalArgumentException("Unsupported answer type: ${surveyPoint.answerType}")
        }

    /**
     * Call-to-action points carry no answer, so the item has a null answer and no text values.
     */
    private fun createCtaAnswer(surveyPointId: Long): QuestionAnswerItem {
        return QuestionAnswerItem(
            surveyPointId = surveyPointId,
            answerTextValue = emptyList(),
            answer = null,
        )
    }

    /**
     * The date string is stored as given, without parsing, both inside the Date answer and as the
     * only text value.
     */
    private fun createDateAnswer(surveyPointId: Long, answer: String): QuestionAnswerItem {
        val dateAnswer = QuestionAnswered.Date(surveyPointId, answer)
        return QuestionAnswerItem(
            surveyPointId = surveyPointId,
            answerTextValue = listOf(answer),
            answer = dateAnswer,
        )
    }

    /**
     * No file data is kept here, only whether any file was attached, and the item has no text
     * values.
     */
    private fun createFileUploadAnswer(surveyPointId: Long, hasAttachedFiles: Boolean): QuestionAnswerItem {
        val fileUploadAnswer = QuestionAnswered.FileUpload(surveyPointId, hasAttachedFiles)

        return QuestionAnswerItem(
            surveyPointId = surveyPointId,
            answerTextValue = emptyList(),
            answer = fileUploadAnswer,
        )
    }

    private fun createForDatePoint(surveyPoint: SurveyQuestionSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        require(answers.size == 1) { SINGLE_ANSWER_REQUIRED_MESSAGE }
        // A null content becomes an empty string, so a blank date still yields a Date answer with
        // one empty text value.
        return createDateAnswer(surveyPoint.id, answers.first().content.orEmpty())
    }

    private fun createForFileUploadPoint(surveyPoint: SurveyQuestionSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        require(answers.size == 1) { SINGLE_ANSWER_REQUIRED_MESSAGE }

        // This is true only when the single answer's files are both non-null and non-empty; null
        // and empty both give false.
        val hasAttachedFiles = !answers.first().files.isNullOrEmpty()
        return createFileUploadAnswer(surveyPoint.id, hasAttachedFiles)
    }

    private fun createForFormPoint(surveyPoint: SurveyFormSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        // Unlike most kinds, no answer count is checked here. toFormAnswers gives the (id, text)
        // pairs that createFormAnswer expects.
        val formAnswer = answers.toFormAnswers()
        return createFormAnswer(surveyPoint.id, formAnswer)
    }

    private fun createForMatrixPoint(surveyPoint: SurveyQuestionSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        // fromRawAnswers yields a map from Long to Long. No count is checked, so the number of
        // matrix entries follows that map.
        val answer = MatrixAnswer.fromRawAnswers(answers)
        return createMatrixAnswer(surveyPoint.id, answer)
    }

    private fun createForMultipleChoicePoint(surveyPoint: SurveyQuestionSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        require(answers.isNotEmpty()) { AT_LEAST_ONE_ANSWER_REQUIRED_MESSAGE }
        // Ids and texts are filtered separately, so the two lists can differ in length and lose
        // their pairing. For example, raw answers (id 5, "A") and (id null, "Other") give ids [5]
        // and texts ["A", "Other"].
        return createMultipleChoiceAnswer(surveyPoint.id, answers.mapNotNull { it.questionAnswerId }, answers.mapNotNull { it.answer })
    }

    private fun createForNpsPoint(surveyPoint: SurveyNpsSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        require(answers.size == 1) { SINGLE_ANSWER_REQUIRED_MESSAGE }
        // NPS reads answerId and content, whereas rating reads questionAnswerId and answer.
        return createRangeAnswer(surveyPoint.id, answers.first().answerId, answers.first().content)
    }

    /**
     * Matching is exact and case-sensitive. numerical_scale and csat share the rating path, and
     * smiley_scale differs from it only in taking its text from content.
     */
    private fun createForQuestionPoint(surveyPoint: SurveyQuestionSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem =
        when (surveyPoint.answerType) {
            "text" -> createForTextPoint(surveyPoint, answers)
            "single" -> createForSingleChoicePoint(surveyPoint, answers)
            "rating" -> createForRatingPoint(surveyPoint, answers)
            "multiple" -> createForMultipleChoicePoint(surveyPoint, answers)
            "matrix" -> createForMatrixPoint(surveyPoint, answers)
            "date" -> createForDatePoint(surveyPoint, answers)
            "file_upload" -> createForFileUploadPoint(surveyPoint, answers)
            "numerical_scale", "csat" -> createForRatingPoint(surveyPoint, answers)
            "smiley_scale" -> createForSmileyScalePoint(surveyPoint, answers)
            else -> throw IllegalArgumentException("Unsupported answer type: ${surveyPoint.answerType}")
        }

    /**
     * This serves rating, numerical_scale and csat. A null questionAnswerId passes through, giving
     * a Range with no selected id.
     */
    private fun createForRatingPoint(surveyPoint: SurveyQuestionSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        require(answers.size == 1) { SINGLE_ANSWER_REQUIRED_MESSAGE }
        return createRangeAnswer(surveyPoint.id, answers.first().questionAnswerId, answers.first().answer)
    }

    private fun createForSingleChoicePoint(surveyPoint: SurveyQuestionSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        require(answers.size == 1) { SINGLE_ANSWER_REQUIRED_MESSAGE }
        // Both the id and the text may be null; a null text gives an empty text list and does not
        // fail.
        return createSingleChoiceAnswer(surveyPoint.id, answers.first().questionAnswerId, answers.first().answer)
    }

    private fun createForSmileyScalePoint(surveyPoint: SurveyQuestionSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        require(answers.size == 1) { SINGLE_ANSWER_REQUIRED_MESSAGE }
        // This builds the same Range shape as rating, but the text comes from content instead of
        // answer.
        return createRangeAnswer(surveyPoint.id, answers.first().questionAnswerId, answers.first().content)
    }

    private fun createForTextPoint(surveyPoint: SurveyQuestionSurveyPoint, answers: List<SurveyAnswer>): QuestionAnswerItem {
        require(answers.size == 1) { SINGLE_ANSWER_REQUIRED_MESSAGE }
        // Null content is stored as an empty string, so a text answer always has exactly one text
        // value.
        return createTextAnswer(surveyPoint.id, answers.first().content.orEmpty())
    }

    private fun createFormAnswer(surveyPointId: Long, answers: List<Pair<Long, String>>): QuestionAnswerItem {
        // Each pair becomes a FormAnswer, with its first element as the id and its second as the
        // text, keeping the list order.
        val answeredForm = QuestionAnswered.Form(surveyPointId, answers.map { FormAnswer(it.first, it.second) })

        return QuestionAnswerItem(
            surveyPointId = surveyPointId,
            answerTextValue = emptyList(),
            answer = answeredForm,
        )
    }

    private fun createMatrixAnswer(surveyPointId: Long, answer: Map<Long, Long>): QuestionAnswerItem {
        // The display-model MatrixAnswer is written with its full package because the imported
        // name refers to the entities class of the same name. Each map entry becomes one
        // MatrixAnswer built from its key and value, in the map's iteration order.
        val matrixAnswers = QuestionAnswered.Matrix(
            surveyPointId,
            answer.map { entry ->
                com.talsano.surveys.core.logic.display.models.MatrixAnswer(
                    entry.key,
                    entry.value,
                )
            },
        )

        return QuestionAnswerItem(
            surveyPointId = surveyPointId,
            answerTextValue = emptyList(),
            answer = matrixAnswers,
        )
    }

    private fun createMultipleChoiceAnswer(surveyPointId: Long, answerIds: List<Long>, textValues: List<String>): QuestionAnswerItem {
        val answer = QuestionAnswered.Multiple(surveyPointId, answerIds)
        return QuestionAnswerItem(
            surveyPointId = surveyPointId,
            answerTextValue = textValues.filterNotNull(),
            answer = answer,
        )
    }

    /**
     * This is shared by NPS, rating, numerical_scale, csat and smiley_scale. listOfNotNull gives
     * an empty list for a null text and a one-item list otherwise.
     */
    private fun createRangeAnswer(surveyPointId: Long, answerId: Long?, textValue: String?): QuestionAnswerItem {
        val answer = QuestionAnswered.Range(surveyPointId, answerId)
        return QuestionAnswerItem(
            surveyPointId = surveyPointId,
            answerTextValue = listOfNotNull(textValue),
            answer = answer,
        )
    }

    private fun createSingleChoiceAnswer(surveyPointId: Long, answerId: Long?, textValue: String?): QuestionAnswerItem {
        val answer = QuestionAnswered.Single(surveyPointId, answerId)
        return QuestionAnswerItem(
            surveyPointId = surveyPointId,
            answerTextValue = listOfNotNull(textValue),
            answer = answer,
        )
    }

    private fun createTextAnswer(surveyPointId: Long, answer: String): QuestionAnswerItem {
        val questionAnswer = QuestionAnswered.Text(surveyPointId, answer)
        return QuestionAnswerItem(
            surveyPointId = surveyPointId,
            answerTextValue = listOf(answer),
            answer = questionAnswer,
        )
    }
}
