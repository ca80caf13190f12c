/*
 * Translated text for the multiple-choice selection limit, null when omitted.
 */
package com.talsano.surveys.entities.survey.translations

import kotlinx.serialization.Serializable

@Serializable
data class MultipleChoiceSelectionLimitTranslation(
    val text: String? = null
)
