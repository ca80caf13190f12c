/*
 * Two orientations, parsed from text case-insensitively by fromString.
 */
package com.talsano.surveys.core.models

internal enum class ScreenOrientation {
    PORTRAIT, LANDSCAPE;

    companion object {
        fun fromString(value: String): ScreenOrientation? {
            // Lowercasing first lets "Portrait" and "PORTRAIT" both match; any other text yields
            // null.
            return when (value.lowercase()) {
                "portrait" -> PORTRAIT
                "landscape" -> LANDSCAPE
                else -> null
            }
        }
    }
}
