/*
 * Decides whether a multiple-choice answer meets one display condition by comparing its selected
 * ids with the configured value list. Only HAS_ANY_VALUE holds for an empty selection.
 */
package com.talsano.surveys.core.logic.display.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class DisplayLogicMultipleChoiceGroup(
    val condition: DisplayLogicMultipleChoiceGroupCondition,
    val value: List<Long>,
) : DisplayLogicGroup<QuestionAnswered.Multiple> {

    override fun isSatisfiedBy(answer: QuestionAnswered.Multiple): Boolean =
        with(answer.answersIds) {
            when (condition) {
                // Order is ignored but duplicates count: answers [3, 1] match value [1, 3].
                DisplayLogicMultipleChoiceGroupCondition.IS_EXACTLY ->
                    isNotEmpty() && sorted() == value.sorted()

                // Extra selections are allowed, but an empty value list never matches.
                DisplayLogicMultipleChoiceGroupCondition.INCLUDES_ALL ->
                    value.isNotEmpty() && containsAll(value)

                DisplayLogicMultipleChoiceGroupCondition.INCLUDES_ANY ->
                    isNotEmpty() && any(value::contains)

                // An unanswered question fails here rather than counting as "includes none".
                DisplayLogicMultipleChoiceGroupCondition.DOES_NOT_INCLUDE_ANY ->
                    isNotEmpty() && none(value::contains)

                DisplayLogicMultipleChoiceGroupCondition.HAS_ANY_VALUE -> true
            }
        }
}
