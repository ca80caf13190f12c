/*
 * Combines an id, theme type, color scheme and settings into one immutable value.
 */
package com.talsano.surveys.entities.survey.theme

data class Theme(val id: Int,
                 val type: ThemeType,
                 val colorScheme: ColorScheme,
                 val settings: ThemeSettings
)
