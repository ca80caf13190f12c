/*
 * Checks a file-upload answer against a display rule. The question counts as answered when at
 * least one file is attached, and HAS_ANY_VALUE passes regardless; the result depends only on
 * hasAttachedFiles.
 */
package com.talsano.surveys.core.logic.display.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class DisplayLogicFileUploadGroup(
    val condition: DisplayLogicFileUploadGroupCondition,
) : DisplayLogicGroup<QuestionAnswered.FileUpload> {
    override fun isSatisfiedBy(answer: QuestionAnswered.FileUpload): Boolean = when (condition) {
        DisplayLogicFileUploadGroupCondition.QUESTION_IS_ANSWERED -> answer.hasAttachedFiles
        DisplayLogicFileUploadGroupCondition.QUESTION_IS_NOT_ANSWERED -> !answer.hasAttachedFiles
        DisplayLogicFileUploadGroupCondition.HAS_ANY_VALUE -> true
    }
}
