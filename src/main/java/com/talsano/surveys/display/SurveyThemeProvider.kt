/*
 * Chooses the Theme to apply from a survey's theme configuration, given an Android Context.
 */
package com.talsano.surveys.display

import android.content.Context
import com.talsano.surveys.entities.survey.theme.Theme
import com.talsano.surveys.entities.survey.theme.ThemeConfiguration

interface SurveyThemeProvider {
    fun getCurrentTheme(
        themeConfig: ThemeConfiguration,
        context: Context,
    ): Theme
}
