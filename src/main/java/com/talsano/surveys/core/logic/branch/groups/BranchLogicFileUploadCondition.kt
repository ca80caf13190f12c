/*
 * Conditions a file-upload branch group can test against an upload answer.
 */
package com.talsano.surveys.core.logic.branch.groups

enum class BranchLogicFileUploadCondition {
    QUESTION_IS_ANSWERED,
    QUESTION_IS_NOT_ANSWERED,
    HAS_ANY_VALUE,
}
