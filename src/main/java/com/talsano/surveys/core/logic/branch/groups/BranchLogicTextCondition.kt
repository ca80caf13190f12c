/*
 * Tests a text branch rule can run on a free-text answer.
 */
package com.talsano.surveys.core.logic.branch.groups

enum class BranchLogicTextCondition {
    ANSWER_CONTAINS,
    ANSWER_DOES_NOT_CONTAIN,
    QUESTION_IS_ANSWERED,
    QUESTION_IS_NOT_ANSWERED,
    HAS_ANY_VALUE
}
