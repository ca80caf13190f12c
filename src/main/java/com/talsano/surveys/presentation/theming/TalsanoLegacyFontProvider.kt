/*
 * Maps each FontType to a bundled Open Sans font resource of the matching weight and style, then
 * loads it as a Typeface through ResourcesCompat for the given context.
 */
package com.talsano.surveys.presentation.theming

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.talsano.surveys.R

internal class TalsanoLegacyFontProvider : FontProvider {
    override fun provideFont(context: Context, fontType: FontType): Typeface? {
        // The when has no else branch, so a new FontType value will not compile until it is mapped
        // here.
        val fontRes = when (fontType) {
            FontType.REGULAR -> R.font.open_sans_regular
            FontType.REGULAR_ITALIC -> R.font.open_sans_regular_italic
            FontType.MEDIUM -> R.font.open_sans_medium
            FontType.MEDIUM_ITALIC -> R.font.open_sans_medium_italic
            FontType.SEMIBOLD -> R.font.open_sans_semibold
            FontType.SEMIBOLD_ITALIC -> R.font.open_sans_semibold_italic
            FontType.BOLD -> R.font.open_sans_bold
            FontType.BOLD_ITALIC -> R.font.open_sans_bold_italic
        }

        return ResourcesCompat.getFont(context, fontRes)
    }
}
