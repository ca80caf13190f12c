/*
 * Outcome of one follow-up question request: success or error.
 */
package com.talsano.surveys.presentation.text

internal sealed interface FollowUpResult {
    data object Success : FollowUpResult
    data object Error : FollowUpResult
}
