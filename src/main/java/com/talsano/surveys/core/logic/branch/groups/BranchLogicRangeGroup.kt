/*
 * Checks a range answer's selected id against a rule's id list; an unanswered question satisfies
 * only HAS_ANY_VALUE.
 */
package com.talsano.surveys.core.logic.branch.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class BranchLogicRangeGroup(
    val condition: BranchLogicRangeCondition,
    val value: List<Long>
) : BranchLogicGroup<QuestionAnswered.Range> {

    override fun isSatisfiedBy(answer: QuestionAnswered.Range): Boolean {
        val answerId = answer.answerId
        if (answerId == null) return condition == BranchLogicRangeCondition.HAS_ANY_VALUE

        return when (condition) {
            BranchLogicRangeCondition.IS -> value.contains(answerId)
            BranchLogicRangeCondition.IS_NOT -> !value.contains(answerId)
            // The first two entries are inclusive bounds, so [2,5] accepts 2 through 5; any other
            // list size, or bounds given high-then-low, matches nothing.
            BranchLogicRangeCondition.IS_BETWEEN ->
                value.size == 2 && answerId in value[0]..value[1]
            BranchLogicRangeCondition.HAS_ANY_VALUE -> true
        }
    }
}
