/*
 * Matches a single-choice answer against a display rule, where only a Single answer for this
 * rule's point is judged and the groups' verdicts are combined with AND or OR.
 */
package com.talsano.surveys.core.logic.display

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.groups.DisplayLogicSingleChoiceGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

public data class SingleChoiceDisplayLogic(
    override val pointId: Long,
    override val groups: List<DisplayLogicSingleChoiceGroup>,
    override val groupOperator: AndOrOperator
) : DisplayLogic() {

    override fun isSatisfied(providedAnswer: QuestionAnswered?): Boolean {
        if (providedAnswer !is QuestionAnswered.Single) return false

        // An answer to a different point fails even if its choice would pass every group.
        if (providedAnswer.pointId != pointId) return false

        return when (groupOperator) {
            AndOrOperator.AND -> groups.all { group -> group.isSatisfiedBy(providedAnswer) }
            AndOrOperator.OR -> groups.any { group -> group.isSatisfiedBy(providedAnswer) }
        }
    }
}
