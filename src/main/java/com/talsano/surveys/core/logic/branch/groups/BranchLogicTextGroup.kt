/*
 * Matches a free-text answer against a rule's phrases, ignoring case, with the AND/OR operator
 * choosing whether every phrase or at least one must hit.
 */
package com.talsano.surveys.core.logic.branch.groups

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class BranchLogicTextGroup(
    val condition: BranchLogicTextCondition,
    val value: List<String>,
    val valueOperator: AndOrOperator?
) : BranchLogicGroup<QuestionAnswered.Text> {

    override fun isSatisfiedBy(answer: QuestionAnswered.Text): Boolean {
        val answerText = answer.answer
        return when (condition) {
            // A blank answer never matches, and without an operator the rule fails; for example,
            // "Back pain" with ["pain","knee"] passes under OR and fails under AND.
            BranchLogicTextCondition.ANSWER_CONTAINS ->
                when (valueOperator) {
                    AndOrOperator.OR -> answerText.isNotBlank() &&
                        value.any { answerText.lowercase().contains(it.lowercase()) }
                    AndOrOperator.AND -> answerText.isNotBlank() &&
                        value.all { answerText.lowercase().contains(it.lowercase()) }
                    null -> false
                }

            BranchLogicTextCondition.ANSWER_DOES_NOT_CONTAIN ->
                when (valueOperator) {
                    // OR passes when at least one phrase is absent, and AND passes only when every
                    // phrase is absent; an empty phrase list makes AND pass for any non-blank
                    // text.
                    AndOrOperator.OR -> answerText.isNotBlank() &&
                        value.any { answerText.lowercase().contains(it.lowercase()).not() }
                    AndOrOperator.AND -> answerText.isNotBlank() &&
                        value.all { answerText.lowercase().contains(it.lowercase()).not() }
                    null -> false
                }

            BranchLogicTextCondition.QUESTION_IS_ANSWERED -> answerText.isNotBlank()

            BranchLogicTextCondition.QUESTION_IS_NOT_ANSWERED -> answerText.isBlank()

            BranchLogicTextCondition.HAS_ANY_VALUE -> true
        }
    }
}
