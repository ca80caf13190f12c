/*
 * Conditions that a range display group checks against its answer id.
 */
package com.talsano.surveys.core.logic.display.groups

enum class DisplayLogicRangeGroupCondition {
    IS,
    IS_NOT,
    IS_BETWEEN,
    HAS_ANY_VALUE,
}
