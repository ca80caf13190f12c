/*
 * Adds saving the theme mode that drives current theme selection.
 */
package com.talsano.surveys.display

import com.talsano.surveys.ThemeMode

interface ThemeModeStore : SurveyThemeProvider {
    fun saveThemeMode(mode: ThemeMode)
}
