/*
 * Decides whether a single-choice answer meets one display condition by testing whether the chosen
 * id is in value.
 */
package com.talsano.surveys.core.logic.display.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class DisplayLogicSingleChoiceGroup(
    val condition: DisplayLogicSingleChoiceGroupCondition,
    val value: List<Long>,
) : DisplayLogicGroup<QuestionAnswered.Single> {
    override fun isSatisfiedBy(answer: QuestionAnswered.Single): Boolean =
        when {
            // With no answer only HAS_ANY_VALUE holds, so IS_NOT also fails on an unanswered
            // question.
            answer.answerId == null -> condition == DisplayLogicSingleChoiceGroupCondition.HAS_ANY_VALUE
            else -> when (condition) {
                DisplayLogicSingleChoiceGroupCondition.IS -> value.contains(answer.answerId)

                DisplayLogicSingleChoiceGroupCondition.IS_NOT -> !value.contains(answer.answerId)

                DisplayLogicSingleChoiceGroupCondition.HAS_ANY_VALUE -> true
            }
        }
}
