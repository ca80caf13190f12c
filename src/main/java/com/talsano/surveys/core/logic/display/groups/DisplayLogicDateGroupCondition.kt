/*
 * The conditions DisplayLogicDateGroup tests; HAS_ANY_VALUE always passes.
 */
package com.talsano.surveys.core.logic.display.groups

enum class DisplayLogicDateGroupCondition {
    QUESTION_IS_ANSWERED,
    QUESTION_IS_NOT_ANSWERED,
    HAS_ANY_VALUE,
}
