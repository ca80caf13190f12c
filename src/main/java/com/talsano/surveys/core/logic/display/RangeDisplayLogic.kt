/*
 * Checks a range answer against a display rule by handing it to each range group and joining the
 * group results with the rule's AND or OR operator.
 */
package com.talsano.surveys.core.logic.display

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.groups.DisplayLogicRangeGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

public data class RangeDisplayLogic(
    override val pointId: Long,
    override val groups: List<DisplayLogicRangeGroup>,
    override val groupOperator: AndOrOperator
) : DisplayLogic() {

    override fun isSatisfied(providedAnswer: QuestionAnswered?): Boolean {
        if (providedAnswer !is QuestionAnswered.Range) return false

        if (providedAnswer.pointId != pointId) return false

        // An empty group list passes under AND and fails under OR, because all on an empty list is
        // true and any is false.
        return when (groupOperator) {
            AndOrOperator.AND -> groups.all { group -> group.isSatisfiedBy(providedAnswer) }
            AndOrOperator.OR -> groups.any { group -> group.isSatisfiedBy(providedAnswer) }
        }
    }
}
