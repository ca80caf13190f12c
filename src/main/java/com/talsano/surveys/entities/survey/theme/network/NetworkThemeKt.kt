/*
 * Turns a decoded network theme into a ThemeConfiguration of a light theme and a theme for dark
 * mode. Both share the id and type. The dark one uses the dark color scheme and settings only when
 * hasDarkMode is true and both dark parts are non-null.
 */
@file:JvmName("NetworkThemeKt")

package com.talsano.surveys.entities.survey.theme.network

import com.talsano.surveys.entities.survey.theme.Theme
import com.talsano.surveys.entities.survey.theme.ThemeConfiguration

fun NetworkTheme.toThemeConfiguration(): ThemeConfiguration {
    fun getLightTheme(networkTheme: NetworkTheme): Theme {
        return Theme(
            networkTheme.id,
            networkTheme.type.toDomainModel(),
            networkTheme.colorScheme.toDomainModel(),
            networkTheme.settings.toDomainModel(),
        )
    }

    fun getDarkTheme(networkTheme: NetworkTheme): Theme? {
        // For example, hasDarkMode true with settingsDark null gives null here, so the light theme
        // is used for dark mode.
        return if (networkTheme.hasDarkMode &&
            networkTheme.colorSchemeDark != null && networkTheme.settingsDark != null
        ) {
            Theme(
                networkTheme.id,
                networkTheme.type.toDomainModel(),
                networkTheme.colorSchemeDark.toDomainModel(),
                networkTheme.settingsDark.toDomainModel(),
            )
        } else {
            null
        }
    }

    val lightTheme = getLightTheme(this)
    // Without a complete dark variant, the light theme is used for dark mode too
    val theme = getDarkTheme(this) ?: lightTheme

    return ThemeConfiguration(lightTheme, theme)
}
