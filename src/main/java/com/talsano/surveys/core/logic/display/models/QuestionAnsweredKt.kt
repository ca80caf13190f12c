/*
 * Converts a (fieldId, answer) pair into a FormAnswer, and a rowId-to-columnId map entry into a
 * MatrixAnswer.
 */
@file:JvmName("QuestionAnsweredKt")

package com.talsano.surveys.core.logic.display.models

internal fun Pair<Long, String>.toFormAnswer() = FormAnswer(
    fieldId = first,
    answer = second,
)

internal fun Map.Entry<Long, Long>.toMatrixAnswer() = MatrixAnswer(
    rowId = key,
    columnId = value,
)
