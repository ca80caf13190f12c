/*
 * Conditions for form branch groups: filled in, not filled in, or any value.
 */
package com.talsano.surveys.core.logic.branch.groups

enum class BranchLogicFormCondition {
    IS_FILLED_IN,
    IS_NOT_FILLED_IN,
    HAS_ANY_VALUE,
}
