/*
 * Derives colors from a base color. It can give the same RGB at a chosen opacity, or pick black or
 * white by weighted brightness.
 */
package com.talsano.surveys.presentation.theming

import android.graphics.Color
import kotlin.math.roundToInt

internal object ColorHelper {

    // Weights of the color channels for the perceived brightness
    private const val redBrightness = 299
    private const val greenBrightness = 587
    private const val blueBrightness = 114
    private const val contrastThreshold = 130.0

    /**
     * The opacity is scaled to 0–255 and rounded; for example, 0.5 becomes 127.5, which rounds to
     * 128.
     */
    @JvmStatic
    fun getArgbValue(fromColor: Int, opacity: Float): Int =
        Color.argb(
            (opacity * 255).roundToInt(),
            Color.red(fromColor),
            Color.green(fromColor),
            Color.blue(fromColor)
        )

    // Black for bright colors, white for dark ones
    fun getContrastColor(forColor: Int): Int =
        if ((Color.red(forColor) * redBrightness + Color.green(forColor) * greenBrightness + Color.blue(forColor) * blueBrightness).toDouble() / 1000 > contrastThreshold)
            /**
             * The sum is divided by 1000. Pure red scores 255 × 299 / 1000 = 76.5, which is not
             * above 130, so it gets white.
             */
            Color.BLACK else Color.WHITE

}
