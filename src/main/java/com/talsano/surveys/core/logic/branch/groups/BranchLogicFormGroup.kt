/*
 * Decides whether a form answer meets a branch rule's condition. Each listed field is checked for
 * a non-blank answer, and the per-field results are joined by the operator.
 */
package com.talsano.surveys.core.logic.branch.groups

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

/**
 * A form condition on the [fields] (field ids), joined by [fieldOperator]; a null operator
 * requires exactly one field.
 */
data class BranchLogicFormGroup(
    val condition: BranchLogicFormCondition,
    val fieldOperator: AndOrOperator?,
    val fields: List<Long>,
) : BranchLogicGroup<QuestionAnswered.Form> {

    override fun isSatisfiedBy(answer: QuestionAnswered.Form): Boolean {
        // HAS_ANY_VALUE passes even when there are no fields or no answers.
        if (condition == BranchLogicFormCondition.HAS_ANY_VALUE) return true
        val checks = fields.map { fieldId ->
            val isFilledIn = answer.answers.any { it.fieldId == fieldId && it.answer.isNotBlank() }
            when (condition) {
                BranchLogicFormCondition.IS_FILLED_IN -> isFilledIn
                BranchLogicFormCondition.IS_NOT_FILLED_IN -> !isFilledIn
                BranchLogicFormCondition.HAS_ANY_VALUE -> true
            }
        }
        return when (fieldOperator) {
            // With no fields, both AND and OR return false. For example, fields [1, 2] with only
            // field 1 filled give [true, false], so AND fails and OR passes.
            AndOrOperator.AND -> checks.isNotEmpty() && checks.all { it }
            AndOrOperator.OR -> checks.any { it }
            null -> checks.size == 1 && checks.first()
        }
    }
}
