/*
 * Turns facts that a question screen has already worked out about its answer into a
 * QuestionValidationState. Its isSuccess says the answer may be submitted, and
 * hideDefaultSubmitButton hides the standard submit button. Each question type has its own pure
 * function and nothing is kept between calls, so callers must pass current flags every time. A
 * nullable isCommentMandatory counts as mandatory only when it is true, except in the
 * single-choice builder, where only false turns the requirement off.
 */
package com.talsano.surveys.utils

import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.questions.question.fileUpload.SurveyPointFileUploadSettings
import com.talsano.surveys.entities.survey.questions.question.matrix.SurveyPointMatrixSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.isSatisfiedBy
import com.talsano.surveys.entities.survey.questions.question.rating.SurveyPointRatingSettings
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings

object QuestionValidationStateBuilder {

    fun buildDateValidationState(
        pointSettings: SurveyPointDateSettings,
        isAnswerProvided: Boolean,
        isCommentProvided: Boolean
    ): QuestionValidationState {
        val isRequiredAnswerMissing = isAnswerProvided.not() && pointSettings.isMandatory
        // A comment is demanded only when comments are enabled and isCommentMandatory is exactly
        // true; null counts as optional.
        val isCommentMissing =
            isCommentProvided.not() && (pointSettings.addComment && pointSettings.isCommentMandatory == true)

        return QuestionValidationState(
            isSuccess = !(isRequiredAnswerMissing || isCommentMissing),
            hideDefaultSubmitButton = false
        )
    }

    fun buildFileUploadValidationState(
        pointSettings: SurveyPointFileUploadSettings,
        isAnyFileAttached: Boolean,
        allowsFileSelection: Boolean,
        isStagingFile: Boolean,
        isBlockedByUpload: Boolean
    ): QuestionValidationState {
        // A mandatory upload lacks a file only while file selection is allowed. A file still being
        // staged, or an upload block, fails validation even on optional questions.
        val isRequiredFileMissing = pointSettings.isMandatory && allowsFileSelection && !isAnyFileAttached
        return QuestionValidationState(
            isSuccess = !isRequiredFileMissing && !isStagingFile && !isBlockedByUpload,
            hideDefaultSubmitButton = false
        )
    }

    /**
     * Passes the caller's verdict straight through and never hides the default button.
     */
    fun buildFormValidationState(
        areRequiredFieldsFilled: Boolean
    ) =
        QuestionValidationState(
            isSuccess = areRequiredFieldsFilled,
            hideDefaultSubmitButton = false
        )

    fun buildMatrixValidationState(
        pointSettings: SurveyPointMatrixSettings,
        areAllAnswersProvided: Boolean,
        hasCommentsForAnsweredRows: Boolean
    ): QuestionValidationState {
        val isRequiredAnswerMissing = !areAllAnswersProvided && pointSettings.mandatory
        val isCommentMissing = pointSettings.isCommentMandatory && !hasCommentsForAnsweredRows

        val isProceedingEnabled = !isRequiredAnswerMissing && !isCommentMissing

        // Example: mandatory with one row unanswered gives isSuccess false and hides the button.
        // With all rows answered but a required comment missing, it gives false and keeps the
        // button shown.
        return QuestionValidationState(
            isSuccess = isProceedingEnabled,
            hideDefaultSubmitButton = isRequiredAnswerMissing
        )
    }

    fun buildMultipleChoiceValidationState(
        pointSettings: SurveyPointMultipleSettings,
        selectedAnswersCount: Int,
        isSingleSelectionAnswerSelected: Boolean,
        hasCommentsForSelectedAnswers: Boolean
    ): QuestionValidationState {
        // A count of zero or less counts as no answer. The selection-limit check from
        // isSatisfiedBy must also pass, whatever isMandatory says.
        val isRequiredAnswerMissing = selectedAnswersCount <= 0 && pointSettings.isMandatory
        val isSelectionVerified =
            pointSettings.selectionLimitOrDefault.isSatisfiedBy(selectedAnswersCount, isSingleSelectionAnswerSelected)

        val isCommentMissing = pointSettings.isCommentMandatory == true && !hasCommentsForSelectedAnswers

        return QuestionValidationState(
            isSuccess = !isRequiredAnswerMissing && isSelectionVerified && !isCommentMissing,
            hideDefaultSubmitButton = false
        )
    }

    fun buildNpsValidationState(
        pointSettings: SurveyNpsPointSettings,
        isAnswerProvided: Boolean,
        isCommentAvailableForSelected: Boolean,
        isCommentProvided: Boolean,
        wasAnswerWithCommentSelectedFirst: Boolean
    ): QuestionValidationState {
        val isRequiredAnswerMissing = !isAnswerProvided && pointSettings.mandatory
        // A comment is owed only once an answer is chosen whose option offers a comment, and only
        // when isCommentMandatory is true.
        val isCommentMissing = isCommentAvailableForSelected && isAnswerProvided
                && isCommentProvided.not() && (pointSettings.isCommentMandatory == true)

        val isProceedingEnabled = !isRequiredAnswerMissing && !isCommentMissing
        // Hides the default button on mandatory questions until an answer with a comment field is
        // selected, or if such an answer was selected first. Example: mandatory, with an answer
        // that has no comment field and was not first, gives true here while isSuccess is also
        // true.
        val isSelectionIndicated = pointSettings.mandatory &&
                !(isCommentAvailableForSelected && isAnswerProvided) && !wasAnswerWithCommentSelectedFirst

        return QuestionValidationState(
            isSuccess = isProceedingEnabled,
            hideDefaultSubmitButton = isSelectionIndicated
        )
    }

    /**
     * Same rules as the NPS builder, reading isMandatory instead of mandatory.
     */
    fun buildRatingValidationState(
        pointSettings: SurveyPointRatingSettings,
        isAnswerProvided: Boolean,
        isCommentAvailableForSelected: Boolean,
        isCommentProvided: Boolean,
        wasAnswerWithCommentSelectedFirst: Boolean
    ): QuestionValidationState {
        val isRequiredAnswerMissing = !isAnswerProvided && pointSettings.isMandatory
        val isCommentMissing = isCommentAvailableForSelected && isAnswerProvided
                && isCommentProvided.not() && (pointSettings.isCommentMandatory == true)

        val isProceedingEnabled = !isRequiredAnswerMissing && !isCommentMissing
        val isSelectionIndicated = pointSettings.isMandatory &&
                !(isCommentAvailableForSelected && isAnswerProvided) && !wasAnswerWithCommentSelectedFirst

        return QuestionValidationState(
            isSuccess = isProceedingEnabled,
            hideDefaultSubmitButton = isSelectionIndicated
        )
    }

    fun buildSingleChoiceValidationState(
        pointSettings: SurveyPointSingleSettings,
        isAnswerProvided: Boolean,
        isCommentAvailableForSelected: Boolean,
        commentForSelected: String,
        wasAnswerWithCommentSelectedFirst: Boolean
    ): QuestionValidationState {
        val isRequiredAnswerMissing = !isAnswerProvided && pointSettings.isMandatory
        // Unlike the other builders, a null isCommentMandatory demands a comment, and a comment
        // made only of whitespace counts as missing.
        val isCommentMissing = isAnswerProvided && isCommentAvailableForSelected &&
                pointSettings.isCommentMandatory != false && commentForSelected.isBlank()

        val isProceedingEnabled = !isRequiredAnswerMissing && !isCommentMissing
        // Ignores whether the current answer offers a comment, so a mandatory question keeps the
        // default button hidden unless wasAnswerWithCommentSelectedFirst is true.
        val isSelectionIndicated = pointSettings.isMandatory && !wasAnswerWithCommentSelectedFirst

        return QuestionValidationState(
            isSuccess = isProceedingEnabled,
            hideDefaultSubmitButton = isSelectionIndicated
        )
    }

    /**
     * Same rules as the NPS builder. Here isCommentAvailableForSelected comes before
     * isAnswerProvided, so positional calls must follow this order.
     */
    fun buildSmileyScaleValidationState(
        pointSettings: SurveyPointSmileyScaleSettings,
        isCommentAvailableForSelected: Boolean,
        isAnswerProvided: Boolean,
        isCommentProvided: Boolean,
        wasAnswerWithCommentSelectedFirst: Boolean
    ): QuestionValidationState {
        val isRequiredAnswerMissing = !isAnswerProvided && pointSettings.isMandatory
        val isCommentMissing = isCommentAvailableForSelected && isAnswerProvided
                && isCommentProvided.not() && (pointSettings.isCommentMandatory == true)

        val isProceedingEnabled = !isRequiredAnswerMissing && !isCommentMissing
        val isSelectionIndicated = pointSettings.isMandatory
                && !(isCommentAvailableForSelected && isAnswerProvided) && !wasAnswerWithCommentSelectedFirst

        return QuestionValidationState(
            isSuccess = isProceedingEnabled,
            hideDefaultSubmitButton = isSelectionIndicated
        )
    }

    /**
     * An optional text question always passes; a mandatory one passes only with an answer.
     */
    fun buildTextValidationState(
        pointSettings: SurveyPointTextSettings,
        isAnswerProvided: Boolean,
    ) =
        QuestionValidationState(
            isSuccess = isAnswerProvided || !pointSettings.isMandatory,
            hideDefaultSubmitButton = false
        )
}
