/*
 * Tests one date condition against a date answer, where the question counts as answered when the
 * answer text is not blank.
 */
package com.talsano.surveys.core.logic.branch.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class BranchLogicDateGroup(
    val condition: BranchLogicDateCondition
) : BranchLogicGroup<QuestionAnswered.Date> {
    override fun isSatisfiedBy(answer: QuestionAnswered.Date): Boolean {
        return when (condition) {
            BranchLogicDateCondition.QUESTION_IS_ANSWERED -> {
                // Whitespace-only text counts as unanswered, because isNotBlank ignores
                // whitespace.
                answer.answer.isNotBlank()
            }

            BranchLogicDateCondition.QUESTION_IS_NOT_ANSWERED -> {
                answer.answer.isBlank()
            }

            BranchLogicDateCondition.HAS_ANY_VALUE -> {
                // Matches whether or not a date was entered.
                true
            }
        }
    }
}
