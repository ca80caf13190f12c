/*
 * Comparisons that a multiple-choice display group applies to the selected ids.
 */
package com.talsano.surveys.core.logic.display.groups

enum class DisplayLogicMultipleChoiceGroupCondition {
    IS_EXACTLY,
    INCLUDES_ALL,
    INCLUDES_ANY,
    DOES_NOT_INCLUDE_ANY,
    HAS_ANY_VALUE,
}
