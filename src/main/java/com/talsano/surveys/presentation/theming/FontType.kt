/*
 * Lists the four typeface variants a FontProvider can be asked for.
 */
package com.talsano.surveys.presentation.theming

internal enum class FontType {
    REGULAR, REGULAR_ITALIC, BOLD, BOLD_ITALIC
}
