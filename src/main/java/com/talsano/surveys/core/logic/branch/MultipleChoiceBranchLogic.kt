/*
 * Branch rule for multiple-choice answers: only a QuestionAnswered.Multiple that its single group
 * accepts matches, so the controller can route to goTo.
 */
package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.branch.groups.BranchLogicMultipleChoiceGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class MultipleChoiceBranchLogic(
    override val orderNumber: Int,
    override val goTo: Long,
    val group: BranchLogicMultipleChoiceGroup
) : BranchLogic() {

    /**
     * Other answer types return false.
     */
    override fun isSatisfiedBy(answer: QuestionAnswered): Boolean =
        answer is QuestionAnswered.Multiple && group.isSatisfiedBy(answer)
}
