/*
 * Tests one file-upload condition against an upload answer, where the question counts as answered
 * exactly when the answer reports attached files.
 */
package com.talsano.surveys.core.logic.branch.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class BranchLogicFileUploadGroup(
    val condition: BranchLogicFileUploadCondition,
) : BranchLogicGroup<QuestionAnswered.FileUpload> {

    override fun isSatisfiedBy(answer: QuestionAnswered.FileUpload): Boolean {
        return when (condition) {
            BranchLogicFileUploadCondition.QUESTION_IS_ANSWERED -> {
                answer.hasAttachedFiles
            }
            BranchLogicFileUploadCondition.QUESTION_IS_NOT_ANSWERED -> {
                !answer.hasAttachedFiles
            }
            // Matches every upload answer, with or without attached files.
            BranchLogicFileUploadCondition.HAS_ANY_VALUE -> {
                true
            }
        }
    }
}
