/*
 * Wire model for theme settings, each JSON key renamed via @SerialName; unlike the translation
 * classes, its fields have no default values.
 */
package com.talsano.surveys.entities.survey.theme.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NetworkThemeSettings(
    @SerialName("company_logo")
    val companyLogo: String?,
    @SerialName("personalization")
    val personalization: Boolean?,
    @SerialName("short_text_message")
    val shortTextMessage: String?,
    @SerialName("avatar_image")
    val avatarImage: String?,
)
