/*
 * Checks a form answer against a display rule. Each field id is tested for a non-blank answer, the
 * result is inverted for IS_NOT_FILLED_IN, and the results are joined by AND or OR.
 */
package com.talsano.surveys.core.logic.display.groups

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

/** A form condition on the fields [fieldIds], joined by [fieldIdOperator]. */
data class DisplayLogicFormGroup(
    val condition: DisplayLogicFormCondition,
    val fieldIdOperator: AndOrOperator,
    val fieldIds: List<Long>,
) : DisplayLogicGroup<QuestionAnswered.Form> {
    override fun isSatisfiedBy(answer: QuestionAnswered.Form): Boolean {
        if (condition == DisplayLogicFormCondition.HAS_ANY_VALUE) return true
        val checks = fieldIds.map { fieldId ->
            val isFilledIn = answer.answers.any { it.fieldId == fieldId && it.answer.isNotBlank() }
            // HAS_ANY_VALUE has already returned, so any condition other than IS_FILLED_IN that
            // reaches this line is IS_NOT_FILLED_IN.
            if (condition == DisplayLogicFormCondition.IS_FILLED_IN) isFilledIn else !isFilledIn
        }
        return when (fieldIdOperator) {
            AndOrOperator.AND -> checks.isNotEmpty() && checks.all { it }
            AndOrOperator.OR -> checks.any { it }
        }
    }
}
