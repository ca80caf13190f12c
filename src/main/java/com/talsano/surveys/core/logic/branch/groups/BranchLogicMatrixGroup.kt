package com.talsano.surveys.core.logic.branch.groups

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

/**
 * A matrix condition: the columns chosen in [rowIds] are checked against [values] (column ids;
 * two bounds for IS_BETWEEN), joined by [rowOperator]; a null operator requires exactly one row.
 * A row with no answer fails every condition but HAS_ANY_VALUE.
 */
data class BranchLogicMatrixGroup(
    val condition: BranchLogicMatrixCondition,
    val values: List<Long>,
    val rowIds: List<Long>,
    val rowOperator: AndOrOperator?,
) : BranchLogicGroup<QuestionAnswered.Matrix> {

    override fun isSatisfiedBy(answer: QuestionAnswered.Matrix): Boolean {
        if (condition == BranchLogicMatrixCondition.HAS_ANY_VALUE) return true
        val checks = rowIds.map { rowId ->
            val columnId = answer.answers.firstOrNull { it.rowId == rowId }?.columnId
            columnId != null && isColumnSatisfied(columnId)
        }
        return when (rowOperator) {
            AndOrOperator.AND -> checks.isNotEmpty() && checks.all { it }
            AndOrOperator.OR -> checks.any { it }
            null -> checks.size == 1 && checks.first()
        }
    }

    private fun isColumnSatisfied(columnId: Long): Boolean = when (condition) {
        BranchLogicMatrixCondition.IS -> values.contains(columnId)
        BranchLogicMatrixCondition.IS_NOT -> !values.contains(columnId)
        BranchLogicMatrixCondition.IS_BETWEEN -> values.size == 2 && columnId in values[0]..values[1]
        BranchLogicMatrixCondition.HAS_ANY_VALUE -> true
    }
}
