/*
 * The five conditions a multiple-choice branch condition can carry.
 */
package com.talsano.surveys.core.logic.branch.groups

enum class BranchLogicMultipleChoiceCondition {
    IS_EXACTLY,
    INCLUDES_ALL,
    INCLUDES_ANY,
    DOES_NOT_INCLUDE_ANY,
    HAS_ANY_VALUE,
}
