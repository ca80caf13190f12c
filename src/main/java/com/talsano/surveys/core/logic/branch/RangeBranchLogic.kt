/*
 * Branch rule for range answers that carries an order number and a goTo target and lets its range
 * group decide the match.
 */
package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.branch.groups.BranchLogicRangeGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class RangeBranchLogic(
    override val orderNumber: Int,
    override val goTo: Long,
    val group: BranchLogicRangeGroup
) : BranchLogic() {
    override fun isSatisfiedBy(answer: QuestionAnswered): Boolean {
        // Any other answer kind never matches this rule.
        if (answer !is QuestionAnswered.Range) return false

        return group.isSatisfiedBy(answer)
    }
}
