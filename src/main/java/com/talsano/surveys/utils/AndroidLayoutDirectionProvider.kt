package com.talsano.surveys.utils

import android.text.TextUtils
import java.util.Locale

/**
 * The layout direction of a language, as the platform knows it (right-to-left for Arabic, Hebrew…).
 */
internal class AndroidLayoutDirectionProvider : LayoutDirectionProvider {
    override fun getLayoutDirection(languageTag: String): Int =
        TextUtils.getLayoutDirectionFromLocale(Locale.forLanguageTag(languageTag))
}
