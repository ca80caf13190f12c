/*
 * Maps a language tag to an integer layout direction value.
 */
package com.talsano.surveys.utils

internal interface LayoutDirectionProvider {
    fun getLayoutDirection(languageTag: String): Int
}
