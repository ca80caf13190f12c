/*
 * Holds a page's answers: each answered point's id with its answers, plus whether the disclaimer
 * was accepted.
 */
package com.talsano.surveys.presentation.page

import com.talsano.surveys.infrastructure.network.SurveyAnswer

internal data class SurveyPageAnswer(
    val pointAnswers: List<PointAnswer>,
    val disclaimerAccepted: Boolean?
) {
    data class PointAnswer(val pointId: Long, val answers: List<SurveyAnswer>)
}
