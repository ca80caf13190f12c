package com.talsano.surveys.entities.survey.questions.nps

/**
 * Checks if the comment feature is available for the given score.
 *
 * @param score The score to be validated.
 * @return true if the comment feature is enabled, the score is not null, and either no comment scores are set or the score is one of them, false otherwise.
 */
fun SurveyNpsPointSettings.isCommentAvailableFor(score: Int?): Boolean {
    // An empty or absent score list allows comments for every score; a null score is still
    // rejected below.
    val isScoreLowEnough = commentScores.isNullOrEmpty() || commentScores.any { it.value == score }
    val scoreNotNull = score != null
    return addComment && scoreNotNull && isScoreLowEnough
}
