/*
 * Adds saving a font system to the provider's read access.
 */
package com.talsano.surveys.display

import com.talsano.surveys.TalsanoFontSystem

interface FontSystemStore : FontSystemProvider {
    fun saveFontSystem(fontSystem: TalsanoFontSystem)
}
