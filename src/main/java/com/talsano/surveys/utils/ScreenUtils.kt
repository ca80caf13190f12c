package com.talsano.surveys.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

internal object ScreenUtils {
    private const val WIDE_SCREEN_MIN_DP = 600
    private const val TALL_SCREEN_MIN_DP = 640

    fun isWideScreen(resources: Resources): Boolean =
        resources.configuration.screenWidthDp >= WIDE_SCREEN_MIN_DP

    fun isTallScreen(resources: Resources): Boolean =
        resources.configuration.screenHeightDp >= TALL_SCREEN_MIN_DP

    fun isDarkMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    fun getScreenWidth(windowManager: WindowManager): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds.width()
        } else {
            @Suppress("DEPRECATION")
            DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }.widthPixels
        }
    }
}
