/*
 * Decides whether a date answer satisfies a display rule tied to one point, combining group
 * results with all or any.
 */
package com.talsano.surveys.core.logic.display

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.groups.DisplayLogicDateGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class DateDisplayLogic(
    override val pointId: Long,
    override val groups: List<DisplayLogicDateGroup>,
    override val groupOperator: AndOrOperator,
) : DisplayLogic() {
    override fun isSatisfied(providedAnswer: QuestionAnswered?): Boolean {
        // Null or another answer kind fails before any group runs, and this check smart casts
        // providedAnswer for the groups.
        if (providedAnswer !is QuestionAnswered.Date) return false
        if (providedAnswer.pointId != pointId) return false

        return when (groupOperator) {
            // With AND, an empty group list yields true, and all stops at the first group that
            // fails.
            AndOrOperator.AND -> groups.all { group ->
                group.isSatisfiedBy(providedAnswer)
            }
            AndOrOperator.OR -> groups.any { group ->
                group.isSatisfiedBy(providedAnswer)
            }
        }
    }
}
