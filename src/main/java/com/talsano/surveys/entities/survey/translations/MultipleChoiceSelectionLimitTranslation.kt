package com.talsano.surveys.entities.survey.translations

/**
 * The text is nullable, so callers must handle its absence.
 */
data class MultipleChoiceSelectionLimitTranslation(
    val text: String?
)
