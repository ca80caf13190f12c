/*
 * Decides whether a range answer meets one display condition by matching its single selected id
 * against the configured value list.
 */
package com.talsano.surveys.core.logic.display.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class DisplayLogicRangeGroup(
    val condition: DisplayLogicRangeGroupCondition,
    val value: List<Long>,
) : DisplayLogicGroup<QuestionAnswered.Range> {
    override fun isSatisfiedBy(answer: QuestionAnswered.Range): Boolean =
        when {
            // A missing answer satisfies only HAS_ANY_VALUE, so IS_NOT fails too.
            answer.answerId == null -> condition == DisplayLogicRangeGroupCondition.HAS_ANY_VALUE
            else -> when (condition) {
                DisplayLogicRangeGroupCondition.IS -> value.contains(answer.answerId)

                DisplayLogicRangeGroupCondition.IS_NOT -> !value.contains(answer.answerId)

                // value is read as an inclusive low-high pair and any other size fails, so value
                // [2, 5] accepts 2, 3, 4 and 5.
                DisplayLogicRangeGroupCondition.IS_BETWEEN ->
                    if (value.size != 2) false
                    else value[0] <= answer.answerId && answer.answerId <= value[1]

                DisplayLogicRangeGroupCondition.HAS_ANY_VALUE -> true
            }
        }
}
