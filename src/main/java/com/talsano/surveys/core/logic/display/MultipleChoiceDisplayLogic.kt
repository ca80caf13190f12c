/*
 * Applies a display rule to a multiple choice answer, passing only when the answer's pointId
 * matches and the groups agree under groupOperator.
 */
package com.talsano.surveys.core.logic.display

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.groups.DisplayLogicMultipleChoiceGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class MultipleChoiceDisplayLogic(
    override val pointId: Long,
    override val groups: List<DisplayLogicMultipleChoiceGroup>,
    override val groupOperator: AndOrOperator,
) : DisplayLogic() {
    override fun isSatisfied(providedAnswer: QuestionAnswered?): Boolean {
        // Any answer other than QuestionAnswered.Multiple, including null, leaves the rule
        // unsatisfied.
        if (providedAnswer !is QuestionAnswered.Multiple) return false
        if (providedAnswer.pointId != pointId) return false

        return when (groupOperator) {
            AndOrOperator.AND -> groups.all { group ->
                group.isSatisfiedBy(providedAnswer)
            }
            // any returns at the first group that accepts the answer, so later groups are skipped.
            AndOrOperator.OR -> groups.any { group ->
                group.isSatisfiedBy(providedAnswer)
            }
        }
    }
}
