/*
 * Describes a theme as decoded from JSON: a light color scheme and settings are required, while
 * the dark counterparts may be null.
 */
package com.talsano.surveys.entities.survey.theme.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys are mapped to camelCase properties through SerialName.
 */
@Serializable
data class NetworkTheme(
    val id: Int,
    val type: NetworkThemeType,
    @SerialName("has_dark_mode")
    val hasDarkMode: Boolean,
    @SerialName("color_scheme")
    val colorScheme: NetworkColorScheme,
    @SerialName("color_scheme_dark")
    val colorSchemeDark: NetworkColorScheme?,
    val settings: NetworkThemeSettings,
    @SerialName("settings_dark")
    val settingsDark: NetworkThemeSettings?,
)
