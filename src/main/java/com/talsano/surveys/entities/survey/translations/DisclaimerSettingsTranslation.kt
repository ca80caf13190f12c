/*
 * Translated disclaimer texts; every field defaults to null, so absent JSON keys decode as null.
 */
package com.talsano.surveys.entities.survey.translations

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DisclaimerSettingsTranslation(
    val title: String? = null,
    val description: String? = null,
    @SerialName("checkbox_label")
    val checkboxLabel: String? = null
)
