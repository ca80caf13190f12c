/*
 * Branch rule for form answers that combines several form groups with an AND or OR operator; only
 * QuestionAnswered.Form answers can match.
 */
package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.branch.groups.BranchLogicFormGroup
import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class FormBranchLogic(
    override val orderNumber: Int,
    override val goTo: Long,
    val groups: List<BranchLogicFormGroup>,
    val groupOperator: AndOrOperator?
) : BranchLogic() {
    override fun isSatisfiedBy(answer: QuestionAnswered): Boolean {
        return when (answer) {
            is QuestionAnswered.Form -> when (groupOperator ?: return false) {
                AndOrOperator.OR -> groups.any { it.isSatisfiedBy(answer) }
                // The isNotEmpty check stops all() from accepting an empty list; OR on an empty
                // list is already false.
                AndOrOperator.AND -> groups.isNotEmpty() && groups.all { it.isSatisfiedBy(answer) }
            }
            else -> false
        }
    }
}
