package com.talsano.surveys

/**
 * Sent to the listener after each submitted question.
 */
data class QuestionAnsweredEvent(
    val surveyId: String,
    val questionId: Long,
    val answer: TalsanoAnswer,
)
