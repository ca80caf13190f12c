/*
 * The conditions a BranchLogicMatrixGroup can test on the column chosen in each row.
 */
package com.talsano.surveys.core.logic.branch.groups

enum class BranchLogicMatrixCondition {
    IS,
    IS_NOT,
    IS_BETWEEN,
    HAS_ANY_VALUE,
}
