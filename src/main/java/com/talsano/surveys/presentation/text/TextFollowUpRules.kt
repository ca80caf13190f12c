/*
 * Pure checks for text follow-ups: whether they are switched on at all, and whether another
 * question may be requested for the current answers.
 */
package com.talsano.surveys.presentation.text

internal object TextFollowUpRules {

    fun isFollowUpEnabled(
        followUpLimit: Int?,
        followUpQuestionCount: Int?
    ): Boolean = followUpLimit != null && (followUpQuestionCount ?: 0) > 0

    fun isFollowUpAvailable(
        followUpLimit: Int?,
        followUpQuestionCount: Int?,
        answerItemCount: Int,
        areCurrentAnswersProvided: Boolean,
        followUpEditsRemaining: Int?
    ): Boolean {
        if (!isFollowUpEnabled(followUpLimit, followUpQuestionCount)) return false
        // The first item is the main answer, so three items mean two follow-ups; only an exact
        // match with followUpQuestionCount stops another, and null or zero edits left also blocks
        // it.
        val followUpsCount = answerItemCount - 1
        val isNotAtFollowUpLimit = followUpsCount != followUpQuestionCount
        val hasEditsRemaining = (followUpEditsRemaining ?: 0) > 0
        return isNotAtFollowUpLimit && areCurrentAnswersProvided && hasEditsRemaining
    }
}
