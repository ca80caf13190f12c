/*
 * Branch rule for matrix answers that combines matrix groups by AND or OR; answers of any other
 * type never match.
 */
package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.branch.groups.BranchLogicMatrixGroup
import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class MatrixBranchLogic(
    override val orderNumber: Int,
    override val goTo: Long,
    val groups: List<BranchLogicMatrixGroup>,
    val groupOperator: AndOrOperator?
) : BranchLogic() {
    override fun isSatisfiedBy(answer: QuestionAnswered): Boolean {
        if (answer !is QuestionAnswered.Matrix) {
            return false
        }

        return when (groupOperator) {
            // Without an operator the rule holds only when exactly one group exists and accepts
            // the answer, so two groups with a null operator give false.
            null -> groups.size == 1 && groups.first().isSatisfiedBy(answer)
            AndOrOperator.AND -> groups.all { it.isSatisfiedBy(answer) }
            // OR needs at least one accepting group.
            AndOrOperator.OR -> groups.any { it.isSatisfiedBy(answer) }
        }
    }
}
