/*
 * Branch rule for text answers that rejects other answer kinds and otherwise lets its text group
 * decide.
 */
package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.branch.groups.BranchLogicTextGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class TextBranchLogic(
    override val orderNumber: Int,
    override val goTo: Long,
    val group: BranchLogicTextGroup
) : BranchLogic() {
    override fun isSatisfiedBy(answer: QuestionAnswered): Boolean {
        // The type check also smart-casts answer to Text for the group call.
        if (answer !is QuestionAnswered.Text) return false

        return group.isSatisfiedBy(answer)
    }
}
