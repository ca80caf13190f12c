/*
 * Checks a suggestion's display rules against a list of answers and combines the result of each
 * rule with AND or OR.
 */
@file:JvmName("QuestionSuggestionKt")

package com.talsano.surveys.core.logic.display.models

import com.talsano.surveys.core.logic.core.AndOrOperator

/**
 * Checks if the provided list of [QuestionAnswered] satisfies the [QuestionSuggestion]
 */
internal fun QuestionSuggestion.isSatisfiedBy(answers: List<QuestionAnswered>): Boolean {
    // With no rules, the suggestion is satisfied whatever the answers are.
    if (displayLogic.isEmpty()) {
        return true
    }

    return when (displayLogicOperator) {
        AndOrOperator.AND -> {
            // A rule holds when any answer with its pointId satisfies it, so a rule with no
            // matching answer fails.
            displayLogic
                .all { logic -> answers.any { answer -> answer.pointId == logic.pointId && logic.isSatisfied(answer) } }
        }

        AndOrOperator.OR -> {
            displayLogic
                .any { logic -> answers.any { answer -> answer.pointId == logic.pointId && logic.isSatisfied(answer) } }
        }
    }
}
