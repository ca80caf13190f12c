/*
 * Comparison kinds a range branch rule can apply to one selected id.
 */
package com.talsano.surveys.core.logic.branch.groups

enum class BranchLogicRangeCondition {
    IS,
    IS_NOT,
    IS_BETWEEN,
    HAS_ANY_VALUE
}
