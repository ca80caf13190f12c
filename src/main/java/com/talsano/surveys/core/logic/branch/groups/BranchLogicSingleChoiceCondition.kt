/*
 * Comparison kinds a single-choice branch rule can apply to the selected id.
 */
package com.talsano.surveys.core.logic.branch.groups

enum class BranchLogicSingleChoiceCondition {
    IS,
    IS_NOT,
    HAS_ANY_VALUE
}
