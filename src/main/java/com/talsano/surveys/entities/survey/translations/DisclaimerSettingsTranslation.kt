package com.talsano.surveys.entities.survey.translations

/**
 * Each text is nullable, so callers must handle any of them missing.
 */
data class DisclaimerSettingsTranslation(
    val title: String?,
    val description: String?,
    val checkboxLabel: String?
)
