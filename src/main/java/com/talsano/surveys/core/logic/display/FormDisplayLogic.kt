/*
 * Evaluates a form answer against this rule: the answer's pointId must match, then the group
 * results are combined by groupOperator.
 */
package com.talsano.surveys.core.logic.display

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.groups.DisplayLogicFormGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class FormDisplayLogic(
    override val pointId: Long,
    override val groups: List<DisplayLogicFormGroup>,
    override val groupOperator: AndOrOperator,
) : DisplayLogic() {
    override fun isSatisfied(providedAnswer: QuestionAnswered?): Boolean {
        if (providedAnswer !is QuestionAnswered.Form) return false
        // A mismatched pointId returns false even when every group would accept the answer.
        if (providedAnswer.pointId != pointId) return false

        return when (groupOperator) {
            AndOrOperator.AND -> groups.all { group ->
                group.isSatisfiedBy(providedAnswer)
            }
            // For OR, group results [false, true] give true, and an empty list gives false.
            AndOrOperator.OR -> groups.any { group ->
                group.isSatisfiedBy(providedAnswer)
            }
        }
    }
}
