/*
 * Keeps the chosen font system and theme mode in memory and picks a survey theme from them. For
 * LIGHT or DARK, getCurrentTheme returns that theme from the configuration. For AUTO, it asks
 * ScreenUtils whether the context is in dark mode. reset restores the default font system and
 * AUTO.
 */
package com.talsano.surveys.display

import android.content.Context
import com.talsano.surveys.TalsanoFontSystem
import com.talsano.surveys.ThemeMode
import com.talsano.surveys.entities.survey.theme.Theme
import com.talsano.surveys.entities.survey.theme.ThemeConfiguration
import com.talsano.surveys.utils.ScreenUtils

internal class TalsanoDisplayStore : DisplayStore {
    private var fontSystem: TalsanoFontSystem = TalsanoFontSystem.default

    /**
     * Marked volatile so that a mode saved on one thread is visible to reads on other threads.
     */
    @Volatile
    private var themeMode: ThemeMode = ThemeMode.AUTO

    private fun resolveAutoTheme(
        themeConfig: ThemeConfiguration,
        context: Context,
    ): Theme = if (ScreenUtils.isDarkMode(context)) themeConfig.dark else themeConfig.light

    override fun getCurrentTheme(
        themeConfig: ThemeConfiguration,
        context: Context,
    ): Theme =
        when (themeMode) {
            ThemeMode.LIGHT -> themeConfig.light
            ThemeMode.DARK -> themeConfig.dark
            ThemeMode.AUTO -> resolveAutoTheme(themeConfig, context)
        }

    override fun saveFontSystem(fontSystem: TalsanoFontSystem) {
        this.fontSystem = fontSystem
    }

    override fun provideFontSystem(): TalsanoFontSystem = fontSystem

    override fun saveThemeMode(mode: ThemeMode) {
        themeMode = mode
    }

    override fun reset() {
        fontSystem = TalsanoFontSystem.default
        themeMode = ThemeMode.AUTO
    }
}
