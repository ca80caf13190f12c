/*
 * Decides whether a multiple-choice answer meets one branch rule by comparing its selected ids
 * with the rule's id list, with one check per condition.
 */
package com.talsano.surveys.core.logic.branch.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class BranchLogicMultipleChoiceGroup(
    val condition: BranchLogicMultipleChoiceCondition,
    val value: List<Long>
) : BranchLogicGroup<QuestionAnswered.Multiple> {

    override fun isSatisfiedBy(answer: QuestionAnswered.Multiple): Boolean {
        val answerIds = answer.answersIds
        return when (condition) {
            // Both lists are sorted before comparing, so [3,1] matches [1,3], but [1,1] does not
            // match [1]; an empty selection never matches.
            BranchLogicMultipleChoiceCondition.IS_EXACTLY ->
                answerIds.isNotEmpty() && answerIds.sorted() == value.sorted()

            BranchLogicMultipleChoiceCondition.INCLUDES_ALL ->
                value.isNotEmpty() && answerIds.containsAll(value)

            BranchLogicMultipleChoiceCondition.INCLUDES_ANY ->
                answerIds.any { value.contains(it) }

            BranchLogicMultipleChoiceCondition.DOES_NOT_INCLUDE_ANY ->
                answerIds.isNotEmpty() && answerIds.none { value.contains(it) }

            BranchLogicMultipleChoiceCondition.HAS_ANY_VALUE -> true
        }
    }
}
