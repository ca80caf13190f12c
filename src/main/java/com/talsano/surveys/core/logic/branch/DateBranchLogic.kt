/*
 * Branch rule for date answers: it matches only a QuestionAnswered.Date that its single date group
 * accepts, so the controller can route to goTo.
 */
package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.branch.groups.BranchLogicDateGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class DateBranchLogic(
    override val orderNumber: Int,
    override val goTo: Long,
    val group: BranchLogicDateGroup
) : BranchLogic() {
    /**
     * Non-date answers fail before the group is ever consulted.
     */
    override fun isSatisfiedBy(answer: QuestionAnswered): Boolean =
        answer is QuestionAnswered.Date && group.isSatisfiedBy(answer)
}
