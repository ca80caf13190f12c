/*
 * Works out which survey point comes next, from the point just answered, its raw answers and a
 * SurveyLogic evaluator. resolve dispatches on the point's class. For question points, a second
 * dispatch on the settings class picks a helper for that question type. Each helper checks the
 * answer count, takes the one field its type branches on (an option id, the content string, a
 * file-presence flag, matrix or form answers) and passes it with the settings' rules to the
 * matching SurveyLogic method. The object holds no state, and unknown point or settings types
 * throw IllegalArgumentException.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.components.surveyLogic.SurveyLogic
import com.talsano.surveys.components.surveyLogic.toFormAnswers
import com.talsano.surveys.entities.models.MatrixAnswer
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.questions.question.fileUpload.SurveyPointFileUploadSettings
import com.talsano.surveys.entities.survey.questions.question.matrix.SurveyPointMatrixSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer

/**
 * Failure message for the helpers that read only answers.first(): even a skipped question is
 * expected to arrive as one empty answer.
 */
private const val SINGLE_ANSWER_REQUIRED_MESSAGE =
    "The answers list must contain exactly one item, even if it's an empty answer."
/**
 * Failure message for the multiple-choice helper, which reads every answer and so accepts any
 * count above zero.
 */
private const val AT_LEAST_ONE_ANSWER_REQUIRED_MESSAGE =
    "The answers list must contain at least one item, even if it's an empty answer."

internal object BranchLogicResolver {
    /**
     * CTA points ignore the answers and return their fixed nextSurveyPointId. Question, NPS and
     * form points branch on the answers. Any other SurveyPoint subtype throws, with its answerType
     * in the message.
     */
    fun resolve(
        surveyPoint: SurveyPoint,
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic
    ): Long? {
        return when (surveyPoint) {
            is SurveyQuestionSurveyPoint -> resolveQuestionNextPointId(surveyPoint, answers, surveyLogic)
            is SurveyNpsSurveyPoint -> resolveNpsNextPointId(surveyPoint, answers, surveyLogic)
            is SurveyFormSurveyPoint -> resolveFormNextPointId(surveyPoint, answers, surveyLogic)
            is SurveyCtaSurveyPoint -> surveyPoint.nextSurveyPointId
            else -> throw IllegalArgumentException("Unsupported answer type: " + surveyPoint.answerType)
        }
    }

    private fun resolveNpsNextPointId(
        surveyPoint: SurveyNpsSurveyPoint,
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic
    ): Long? {
        // NPS branches on one chosen value, so zero or two answers throw IllegalArgumentException
        // before SurveyLogic is called.
        require(
            answers.size == 1
        ) {
            SINGLE_ANSWER_REQUIRED_MESSAGE
        }
        // Uses the answer's answerId field; a null logic list becomes an empty one, so the
        // evaluator always receives a list.
        return surveyLogic.getRangeQuestionNextPointId(
            answers.first().answerId, surveyPoint.settings.logic ?: emptyList()
        )
    }

    private fun resolveQuestionNextPointId(
        surveyPoint: SurveyQuestionSurveyPoint,
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic
    ): Long? {
        val settings: SurveyQuestionPointSettings = surveyPoint.settings
        // One SurveyQuestionSurveyPoint class covers every question kind, so the settings subtype
        // decides the helper; the first matching is-check wins.
        return if (settings is SurveyPointSingleSettings) {
            resolveSingleChoiceNextPointId(answers, surveyLogic, settings)
        } else if (settings is SurveyPointMultipleSettings) {
            resolveMultipleNextPointId(answers, surveyLogic, settings)
        } else if (settings is SurveyPointSmileyScaleSettings) {
            resolveSmileyScaleNextPointId(answers, surveyLogic, settings)
        } else if (settings is SurveyPointCsatSettings) {
            resolveCsatNextPointId(answers, surveyLogic, settings)
        } else if (settings is SurveyPointNumericalSettings) {
            resolveNumericalNextPointId(answers, surveyLogic, settings)
        } else if (settings is SurveyPointShapeSettings) {
            resolveShapeNextPointId(answers, surveyLogic, settings)
        } else if (settings is SurveyPointDateSettings) {
            resolveDateNextPointId(answers, surveyLogic, settings)
        } else if (settings is SurveyPointTextSettings) {
            resolveTextNextPointId(answers, surveyLogic, settings)
        } else if (settings is SurveyPointMatrixSettings) {
            resolveMatrixNextPointId(answers, surveyLogic, settings)
        } else if (settings is SurveyPointFileUploadSettings) {
            resolveFileUploadNextPointId(answers, surveyLogic, settings)
        } else {
            // Settings subtypes not listed above end here, so a new question kind needs its own
            // branch before it can be resolved.
            throw IllegalArgumentException("Unsupported answer type: " + surveyPoint.answerType)
        }
    }

    private fun resolveCsatNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointCsatSettings
    ): Long? {
        require(
            answers.size == 1
        ) {
            SINGLE_ANSWER_REQUIRED_MESSAGE
        }
        // CSAT, smiley, numerical and shape questions all go through the same range evaluator with
        // the selected questionAnswerId.
        return surveyLogic.getRangeQuestionNextPointId(
            answers.first().questionAnswerId, settings.logic ?: emptyList()
        )
    }

    private fun resolveSingleChoiceNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointSingleSettings
    ): Long? {
        require(
            answers.size == 1
        ) {
            SINGLE_ANSWER_REQUIRED_MESSAGE
        }
        // The selected option id may be null, and it is passed on unchanged to the single-choice
        // evaluator.
        return surveyLogic.getSingleQuestionNextPointId(
            answers.first().questionAnswerId, settings.logic ?: emptyList()
        )
    }

    private fun resolveMultipleNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointMultipleSettings
    ): Long? {
        require(
            answers.isNotEmpty()
        ) {
            AT_LEAST_ONE_ANSWER_REQUIRED_MESSAGE
        }
        // Collects the selected option ids in answer order and drops answers whose
        // questionAnswerId is null. For ids 3, null, 7 the evaluator gets [3, 7]; if every id is
        // null it gets an empty list.
        val answersIds = ArrayList<Long> ()
        for (answer in answers) {
            answer.questionAnswerId?.let { answersIds.add(it) }
        }
        return surveyLogic.getMultipleQuestionNextPointId(answersIds, settings.logic ?: emptyList())
    }

    private fun resolveSmileyScaleNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointSmileyScaleSettings
    ): Long? {
        require(
            answers.size == 1
        ) {
            SINGLE_ANSWER_REQUIRED_MESSAGE
        }
        // Same range path as CSAT; only the settings type differs.
        return surveyLogic.getRangeQuestionNextPointId(
            answers.first().questionAnswerId, settings.logic ?: emptyList()
        )
    }

    private fun resolveNumericalNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointNumericalSettings
    ): Long? {
        require(
            answers.size == 1
        ) {
            SINGLE_ANSWER_REQUIRED_MESSAGE
        }
        return surveyLogic.getRangeQuestionNextPointId(
            answers.first().questionAnswerId,
            settings.logic ?: emptyList()
        )
    }

    private fun resolveShapeNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointShapeSettings
    ): Long? {
        require(
            answers.size == 1
        ) {
            SINGLE_ANSWER_REQUIRED_MESSAGE
        }
        return surveyLogic.getRangeQuestionNextPointId(
            answers.first().questionAnswerId, settings.logic ?: emptyList()
        )
    }

    private fun resolveDateNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointDateSettings
    ): Long? {
        require(
            answers.size == 1
        ) {
            SINGLE_ANSWER_REQUIRED_MESSAGE
        }
        // Date branching reads the raw content string of the single answer rather than an option
        // id.
        return surveyLogic.getDateQuestionNextPointId(
            answers.first().content, settings.logic ?: emptyList()
        )
    }

    private fun resolveTextNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointTextSettings
    ): Long? {
        require(
            answers.size == 1
        ) {
            SINGLE_ANSWER_REQUIRED_MESSAGE
        }
        // Text branching compares the answer's content string; settings.logic is handed over as it
        // is.
        return surveyLogic.getTextQuestionNextPointId(
            answers.first().content,
            settings.logic
        )
    }

    private fun resolveMatrixNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointMatrixSettings
    ): Long? {
        // No count check here: the whole answer list is converted by MatrixAnswer.fromRawAnswers
        // and evaluated as one matrix answer.
        return surveyLogic.getMatrixQuestionNextPointId(
            MatrixAnswer.fromRawAnswers(answers),
            settings.logic
        )
    }

    private fun resolveFileUploadNextPointId(
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic,
        settings: SurveyPointFileUploadSettings
    ): Long? {
        require(
            answers.size == 1
        ) {
            SINGLE_ANSWER_REQUIRED_MESSAGE
        }
        // Only the presence of files matters: a null or empty files list gives false, and one or
        // more files give true.
        return surveyLogic.getFileUploadQuestionNextPointId(
            !answers.first().files.isNullOrEmpty(),
            settings.logic
        )
    }

    private fun resolveFormNextPointId(
        surveyPoint: SurveyFormSurveyPoint,
        answers: List<SurveyAnswer>,
        surveyLogic: SurveyLogic
    ): Long? {
        // Form points also skip the count check. All answers are converted by toFormAnswers and
        // evaluated together against the form's rules, or against an empty list if it has none.
        val formAnswers = answers.toFormAnswers()
        return surveyLogic.getFormQuestionNextPointId(
            formAnswers,
            surveyPoint.settings.logic ?: emptyList()
        )
    }
}
