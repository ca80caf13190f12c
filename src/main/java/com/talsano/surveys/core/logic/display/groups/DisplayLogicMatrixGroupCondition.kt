/*
 * Comparisons that a matrix display group applies to each answered column.
 */
package com.talsano.surveys.core.logic.display.groups

enum class DisplayLogicMatrixGroupCondition {
    IS,
    IS_NOT,
    IS_BETWEEN,
    HAS_ANY_VALUE,
}
