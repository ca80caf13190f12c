/*
 * Branch rule for single-choice answers that carries an order number and a goTo target and lets
 * its single-choice group decide the match.
 */
package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.branch.groups.BranchLogicSingleChoiceGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class SingleChoiceBranchLogic(
    override val orderNumber: Int,
    override val goTo: Long,
    val group: BranchLogicSingleChoiceGroup
) : BranchLogic() {

    override fun isSatisfiedBy(answer: QuestionAnswered): Boolean {
        // Answers of any other kind are rejected before the group sees them.
        if (answer !is QuestionAnswered.Single) return false

        return group.isSatisfiedBy(answer)
    }
}
