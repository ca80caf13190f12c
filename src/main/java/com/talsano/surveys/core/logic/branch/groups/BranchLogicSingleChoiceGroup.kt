/*
 * Checks a single-choice answer's selected id for membership in the rule's id list; with no
 * selection only HAS_ANY_VALUE holds, so IS_NOT fails for an unanswered question.
 */
package com.talsano.surveys.core.logic.branch.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class BranchLogicSingleChoiceGroup(
    val condition: BranchLogicSingleChoiceCondition,
    val value: List<Long>
) : BranchLogicGroup<QuestionAnswered.Single> {

    override fun isSatisfiedBy(answer: QuestionAnswered.Single): Boolean {
        val answerId = answer.answerId

        if (answerId == null) return condition == BranchLogicSingleChoiceCondition.HAS_ANY_VALUE

        return when (condition) {
            BranchLogicSingleChoiceCondition.IS -> value.contains(answerId)

            BranchLogicSingleChoiceCondition.IS_NOT -> !value.contains(answerId)

            BranchLogicSingleChoiceCondition.HAS_ANY_VALUE -> true
        }
    }
}
