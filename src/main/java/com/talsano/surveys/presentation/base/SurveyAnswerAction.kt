package com.talsano.surveys.presentation.base

import com.talsano.surveys.infrastructure.network.SurveyAnswer

/**
 * The answers of one question and where to go next (null: the next point in order).
 */
data class SurveyAnswerAction(
    val answers: List<SurveyAnswer>,
    val nextPointId: Long?,
    val currentPointId: Long,
)
