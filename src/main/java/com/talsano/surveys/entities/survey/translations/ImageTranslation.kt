package com.talsano.surveys.entities.survey.translations

/**
 * The description is the only translated text and may be null.
 */
data class ImageTranslation(
    val description: String?
)
