/*
 * Decides whether a matrix answer for the same point satisfies this rule, joining its group checks
 * with all for AND and any for OR.
 */
package com.talsano.surveys.core.logic.display

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.groups.DisplayLogicMatrixGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class MatrixDisplayLogic(
    override val pointId: Long,
    override val groups: List<DisplayLogicMatrixGroup>,
    override val groupOperator: AndOrOperator,
) : DisplayLogic() {
    override fun isSatisfied(providedAnswer: QuestionAnswered?): Boolean {
        // The type check comes first, so null yields false and the groups receive a smart cast
        // QuestionAnswered.Matrix.
        if (providedAnswer !is QuestionAnswered.Matrix) return false
        if (providedAnswer.pointId != pointId) return false

        return when (groupOperator) {
            // An empty group list passes under AND.
            AndOrOperator.AND -> groups.all { group ->
                group.isSatisfiedBy(providedAnswer)
            }
            AndOrOperator.OR -> groups.any { group ->
                group.isSatisfiedBy(providedAnswer)
            }
        }
    }
}
