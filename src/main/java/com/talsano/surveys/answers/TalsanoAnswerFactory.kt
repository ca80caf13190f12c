/*
 * Turns a survey point and its collected SurveyAnswer records into one TalsanoAnswer summary.
 * Dispatch is first on the point's subtype and then, for question points, on the answerType
 * string. Each builder sets at most one of id (single choice) or ids (multiple choice), and may
 * set value, a text summary. includeInputFields controls whether comments, free text and form
 * content go into value. Several builders read answers.first(), so callers must pass at least one
 * answer.
 */
package com.talsano.surveys.answers

import com.talsano.surveys.TalsanoAnswer
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer

/**
 * Builds one TalsanoAnswer per survey point. includeInputFields decides whether comments and
 * form or text input are copied into textValue.
 */
internal object TalsanoAnswerFactory {
    fun createTalsanoAnswer(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean,
    ): TalsanoAnswer {
        // An empty list throws IllegalArgumentException here, before any builder can fail on
        // first().
        require(answers.isNotEmpty()) { "The answers list must contain at least one item, even if it's an empty fallback answer." }
        // CTA points and any unlisted subtype get only the type, with every other field null.
        return when (surveyPoint) {
            is SurveyCtaSurveyPoint -> buildCtaAnswer(surveyPoint)
            is SurveyFormSurveyPoint -> buildFormAnswer(surveyPoint, answers, includeInputFields)
            is SurveyNpsSurveyPoint -> buildNoIdAnswerWithComment(surveyPoint, answers, includeInputFields)
            is SurveyQuestionSurveyPoint -> buildQuestionSurveyTypeAnswer(surveyPoint, answers, includeInputFields)
            else -> buildDefaultAnswer(surveyPoint)
        }
    }

    private fun buildQuestionSurveyTypeAnswer(
        surveyPoint: SurveyQuestionSurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean,
    ): TalsanoAnswer {
        // An unrecognised answerType string falls through to the default answer, which has a null
        // value; "date" shares the NPS builder.
        return when (surveyPoint.answerType) {
            "single",
            "rating",
            "numerical_scale",
            "csat",
            "smiley_scale",
            -> buildSingleIdAnswer(surveyPoint, answers, includeInputFields)

            "multiple" -> buildMultipleIdAnswer(surveyPoint, answers, includeInputFields)
            "text" -> buildTextAnswer(surveyPoint, answers, includeInputFields)
            "date" -> buildNoIdAnswerWithComment(surveyPoint, answers, includeInputFields)
            "matrix" -> buildMatrixAnswer(surveyPoint, answers, includeInputFields)
            "file_upload" -> buildFileUploadAnswer(surveyPoint, answers)
            else -> buildDefaultAnswer(surveyPoint)
        }
    }

    private fun buildFileUploadAnswer(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
    ): TalsanoAnswer {
        // Only the first answer's files are counted, and null files count as zero. Example: 3
        // gives "3 files attached", 1 gives "1 file attached", and 0 gives a null value.
        val attachedFilesCount = answers.first().files.orEmpty().size
        val textValue = if (attachedFilesCount > 0) {
            formatAttachedFilesCount(attachedFilesCount)
        } else {
            null
        }

        return TalsanoAnswer(
            type = surveyPoint.answerType,
            id = null,
            ids = null,
            value = textValue,
        )
    }

    private fun buildFormAnswer(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean,
    ): TalsanoAnswer = TalsanoAnswer(
        type = surveyPoint.answerType,
        id = null,
        ids = null,
        value = if (includeInputFields) {
            // If no field has content, the empty joined string becomes null.
            joinFormFieldsWithValues(answers).ifEmpty { null }
        } else {
            null
        },
    )

    private fun buildCtaAnswer(surveyPoint: SurveyPoint): TalsanoAnswer = TalsanoAnswer(
        type = surveyPoint.answerType,
        id = null,
        ids = null,
        value = null,
    )

    private fun buildDefaultAnswer(surveyPoint: SurveyPoint): TalsanoAnswer = TalsanoAnswer(
        type = surveyPoint.answerType,
        id = null,
        ids = null,
        value = null,
    )

    private fun buildTextAnswer(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean,
    ): TalsanoAnswer = TalsanoAnswer(
        type = surveyPoint.answerType,
        id = null,
        ids = null,
        value = if (includeInputFields) {
            // Only the first answer's text is used, and it may itself be null.
            answers.first().answer
        } else {
            null
        },
    )

    private fun buildSingleIdAnswer(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean,
    ): TalsanoAnswer = TalsanoAnswer(
        type = surveyPoint.answerType,
        id = answers.first().questionAnswerId,
        ids = null,
        value = if (includeInputFields) {
            // With input fields, value is "answer: comment" and an empty result becomes null;
            // without them, value is the raw answer and may be null.
            joinAnswerWithComment(answers.first())
                .ifEmpty { null }
        } else {
            answers.first().answer
        },
    )

    private fun buildMultipleIdAnswer(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean,
    ): TalsanoAnswer = TalsanoAnswer(
        type = surveyPoint.answerType,
        id = null,
        ids = answers.mapNotNull { it.questionAnswerId }.toSet(),
        value = joinAnswers(answers, includeInputFields).ifEmpty { null },
    )

    private fun buildMatrixAnswer(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean,
    ): TalsanoAnswer = TalsanoAnswer(
        type = surveyPoint.answerType,
        id = null,
        ids = null,
        value = joinMatrixGroupsWithColumns(answers, includeInputFields).ifEmpty { null },
    )

    private fun buildNoIdAnswerWithComment(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean,
    ): TalsanoAnswer = TalsanoAnswer(
        type = surveyPoint.answerType,
        id = null,
        ids = null,
        value = if (includeInputFields) {
            joinAnswerWithComment(answers.first())
                .ifEmpty { null }
        } else {
            answers.first().answer
        },
    )

    private fun joinAnswers(answers: List<SurveyAnswer>, includeInputFields: Boolean): String {
        // Example: answer "A" with comment "x" and answer "B" with no comment give "A: x | B" with
        // input fields and "A | B" without; a null answer gives an empty segment.
        return answers.joinToString(" | ") { answer ->
            if (includeInputFields) {
                joinAnswerWithComment(answer)
            } else {
                answer.answer.orEmpty()
            }
        }
    }

    private fun joinMatrixGroupsWithColumns(answers: List<SurveyAnswer>, includeInputFields: Boolean): String {
        // Rows with a blank column name are skipped. Example: group "Speed", column "Good" and
        // comment "fast" give "Speed: Good (fast)"; the comment is omitted when it is null or
        // input fields are excluded.
        return answers
            .filter { !it.matrixColumnName.isNullOrBlank() }
            .joinToString(" | ") { answer ->
                val comment = answer.comment
                val commentSuffix = if (comment == null || !includeInputFields) "" else " ($comment)"
                answer.matrixGroupName + ": " + answer.matrixColumnName + commentSuffix
            }
    }

    private fun joinFormFieldsWithValues(answers: List<SurveyAnswer>): String {
        // Entries with blank content are skipped, and each label is that answer's own answerType.
        // Example: type "text" with content "hi" gives "text: hi".
        return answers
            .filter { !it.content.isNullOrBlank() }
            .joinToString(" | ") { answer ->
                answer.answerType + ": " + answer.content
            }
    }

    private fun formatAttachedFilesCount(attachedFilesCount: Int): String {
        // Only a count of exactly 1 uses the singular label.
        val fileLabel = if (attachedFilesCount == 1) "file" else "files"
        return "$attachedFilesCount $fileLabel attached"
    }

    private fun joinAnswerWithComment(answer: SurveyAnswer): String {
        val comment = answer.comment
        // The comment is appended even when the answer is null. Example: a null answer with
        // comment "x" gives ": x".
        return answer.answer.orEmpty() + if (comment != null) ": $comment" else ""
    }
}
