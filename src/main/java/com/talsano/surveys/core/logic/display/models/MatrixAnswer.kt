/*
 * Pairs a row id with a column id to name one matrix cell.
 */
package com.talsano.surveys.core.logic.display.models

data class MatrixAnswer(
    val rowId: Long,
    val columnId: Long,
)
