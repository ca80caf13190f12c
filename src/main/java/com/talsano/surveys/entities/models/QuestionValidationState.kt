package com.talsano.surveys.entities.models

/**
 * Whether a question's answer lets the respondent go on ([isSuccess]), and whether the page hides
 * its default submit button (the question submits by itself, e.g. on selection).
 */
data class QuestionValidationState(
    val isSuccess: Boolean,
    val hideDefaultSubmitButton: Boolean,
)
