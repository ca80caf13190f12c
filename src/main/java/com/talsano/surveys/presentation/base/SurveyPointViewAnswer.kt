/*
 * Holds the answers and disclaimer choice for a survey point view, with value equality over both
 * fields.
 */
package com.talsano.surveys.presentation.base

import com.talsano.surveys.infrastructure.network.SurveyAnswer

internal class SurveyPointViewAnswer(
    answers: List<SurveyAnswer>,
    val disclaimerAccepted: Boolean?
) {
    /**
     * An empty list becomes a single default SurveyAnswer, so answers is never empty; for example,
     * emptyList() yields a one-element list.
     */
    val answers: List<SurveyAnswer> = if (answers.isEmpty()) listOf(SurveyAnswer()) else answers

    constructor(answer: SurveyAnswer, disclaimerAccepted: Boolean?) :
            this(listOf(answer), disclaimerAccepted)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as SurveyPointViewAnswer

        if (answers != other.answers) return false
        if (disclaimerAccepted != other.disclaimerAccepted) return false

        return true
    }

    override fun hashCode(): Int {
        var result = answers.hashCode()
        // A null disclaimerAccepted hashes as 0, which stays consistent with equals treating two
        // nulls as equal.
        result = 31 * result + (disclaimerAccepted?.hashCode() ?: 0)
        return result
    }
}
