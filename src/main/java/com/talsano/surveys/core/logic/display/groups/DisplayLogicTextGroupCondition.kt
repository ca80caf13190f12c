/*
 * Lists the five checks a text display group can apply to an answer.
 */
package com.talsano.surveys.core.logic.display.groups

enum class DisplayLogicTextGroupCondition {
    ANSWER_CONTAINS,
    ANSWER_DOES_NOT_CONTAIN,
    QUESTION_IS_ANSWERED,
    QUESTION_IS_NOT_ANSWERED,
    HAS_ANY_VALUE;
}
