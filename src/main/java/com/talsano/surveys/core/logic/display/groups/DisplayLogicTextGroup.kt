/*
 * Checks a free-text answer against one display condition: values match as case-insensitive
 * substrings, joined by OR or AND, while the answered conditions only test for blank text.
 */
package com.talsano.surveys.core.logic.display.groups

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import java.util.Locale

data class DisplayLogicTextGroup(
    val condition: DisplayLogicTextGroupCondition,
    val value: List<String>,
    val valueOperator: AndOrOperator,
) : DisplayLogicGroup<QuestionAnswered.Text> {

    override fun isSatisfiedBy(answer: QuestionAnswered.Text): Boolean {
        // Lowercasing with Locale.ROOT keeps matching independent of the device language, so "Yes
        // please" contains "YES".
        val answerText = answer.answer.lowercase(Locale.ROOT)

        return when (condition) {
            // With an empty value list, OR gives false and AND gives true.
            DisplayLogicTextGroupCondition.ANSWER_CONTAINS -> when (valueOperator) {
                AndOrOperator.OR -> value.any { answerText.contains(it.lowercase(Locale.ROOT)) }
                AndOrOperator.AND -> value.all { answerText.contains(it.lowercase(Locale.ROOT)) }
            }

            DisplayLogicTextGroupCondition.ANSWER_DOES_NOT_CONTAIN -> when (valueOperator) {
                // True if any value is absent: "red car" with ["red","blue"] passes here but fails
                // under AND.
                AndOrOperator.OR -> value.any { !answerText.contains(it.lowercase(Locale.ROOT)) }
                AndOrOperator.AND -> value.all { !answerText.contains(it.lowercase(Locale.ROOT)) }
            }

            DisplayLogicTextGroupCondition.QUESTION_IS_ANSWERED -> answer.answer.isNotBlank()
            DisplayLogicTextGroupCondition.QUESTION_IS_NOT_ANSWERED -> answer.answer.isBlank()
            DisplayLogicTextGroupCondition.HAS_ANY_VALUE -> true
        }
    }
}
