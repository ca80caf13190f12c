/*
 * Read side of the font system: supplies the current TalsanoFontSystem.
 */
package com.talsano.surveys.display

import com.talsano.surveys.TalsanoFontSystem

interface FontSystemProvider {
    fun provideFontSystem(): TalsanoFontSystem
}
