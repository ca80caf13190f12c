/*
 * Turns survey answers into (answerId, content) pairs, dropping any answer missing either field.
 */
package com.talsano.surveys.components.surveyLogic

import com.talsano.surveys.infrastructure.network.SurveyAnswer

fun List<SurveyAnswer>.toFormAnswers(): List<Pair<Long, String>> = this
    .filter { it.answerId != null && it.content != null }
    .map { it.answerId!! to it.content!! }
