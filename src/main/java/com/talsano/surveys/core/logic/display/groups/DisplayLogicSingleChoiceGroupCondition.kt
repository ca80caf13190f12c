/*
 * Conditions for a single-choice group, which has no between comparison.
 */
package com.talsano.surveys.core.logic.display.groups

enum class DisplayLogicSingleChoiceGroupCondition {
    IS,
    IS_NOT,
    HAS_ANY_VALUE,
}
