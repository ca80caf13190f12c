/*
 * Translated image description, null when the JSON omits the key.
 */
package com.talsano.surveys.entities.survey.translations

import kotlinx.serialization.Serializable

@Serializable
data class ImageTranslation(
    val description: String? = null
)
