/*
 * Holds one text answer keyed by the numeric id of its form field.
 */
package com.talsano.surveys.core.logic.display.models

data class FormAnswer(
    val fieldId: Long,
    val answer: String,
)
