package com.talsano.surveys.core.logic.display.groups

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class DisplayLogicMatrixGroup(
    val condition: DisplayLogicMatrixGroupCondition,
    val value: List<Long>,
    val answerId: List<Long>,
    val answerIdOperator: AndOrOperator,
) : DisplayLogicGroup<QuestionAnswered.Matrix> {

    override fun isSatisfiedBy(answer: QuestionAnswered.Matrix): Boolean {
        // Only the rows named in answerId count (all rows when none is named).
        val rowAnswer = answer.answers
            .filter { answerId.isEmpty() || it.rowId in answerId }
            .associate { it.rowId to it.columnId }
        // Duplicate columns collapse here. An empty answer leaves the set empty, so every
        // condition except HAS_ANY_VALUE yields false.
        val columnAnswer = rowAnswer.map { it.value }.toSet()

        return when (condition) {
            DisplayLogicMatrixGroupCondition.HAS_ANY_VALUE -> true

            DisplayLogicMatrixGroupCondition.IS_BETWEEN -> {
                // Bounds are inclusive and need exactly two values. For example, [2, 4] matches 2,
                // 3 or 4, and a reversed pair matches nothing.
                if (value.size != 2) false
                else columnAnswer.matchesEach { value[0] <= it && it <= value[1] }
            }

            else -> columnAnswer.matchesEach { actualColumn -> evaluateCondition(actualColumn) }
        }
    }

    /** Each answered column is checked, and the results are joined by answerIdOperator. */
    private fun Set<Long>.matchesEach(check: (Long) -> Boolean): Boolean =
        map(check).reduceOrNull { acc, current -> combineResults(acc, current, answerIdOperator) } ?: false
}

/**
 * Combines two partial results with the given operator; an unknown or missing operator yields false.
 */
private fun combineResults(acc: Boolean, current: Boolean, operator: AndOrOperator?): Boolean =
    when (operator) {
        AndOrOperator.AND -> acc && current
        AndOrOperator.OR -> acc || current
        else -> false
    }

/**
 * Evaluates a single column value against the configured condition and value.
 *
 * @param columnValue The single column ID to evaluate.
 * @return True if the condition is met, false otherwise.
 */
private fun DisplayLogicMatrixGroup.evaluateCondition(columnValue: Long): Boolean = when (condition) {
    DisplayLogicMatrixGroupCondition.IS -> value.any { it == columnValue }

    // Holds only when the column is not in the list. An empty value list accepts every column.
    DisplayLogicMatrixGroupCondition.IS_NOT -> value.all { it != columnValue }

    DisplayLogicMatrixGroupCondition.IS_BETWEEN -> value.size == 2 && columnValue in value[0]..value[1]

    DisplayLogicMatrixGroupCondition.HAS_ANY_VALUE -> true
}
