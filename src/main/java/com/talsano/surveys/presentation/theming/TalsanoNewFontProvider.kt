/*
 * Loads an Open Sans Typeface for a FontType but collapses the weights: medium requests get the
 * regular files and bold requests get the semibold files, so only regular and semibold faces are
 * ever loaded.
 */
package com.talsano.surveys.presentation.theming

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.talsano.surveys.R

internal class TalsanoNewFontProvider : FontProvider {

    override fun provideFont(context: Context, fontType: FontType): Typeface? {
        val fontRes = when (fontType) {
            FontType.REGULAR -> R.font.open_sans_regular
            FontType.REGULAR_ITALIC -> R.font.open_sans_regular_italic
            FontType.MEDIUM -> R.font.open_sans_regular
            FontType.MEDIUM_ITALIC -> R.font.open_sans_regular_italic
            FontType.SEMIBOLD -> R.font.open_sans_semibold
            FontType.SEMIBOLD_ITALIC -> R.font.open_sans_semibold_italic
            // For example, BOLD_ITALIC resolves to open_sans_semibold_italic, which keeps the
            // italic style at the semibold weight.
            FontType.BOLD -> R.font.open_sans_semibold
            FontType.BOLD_ITALIC -> R.font.open_sans_semibold_italic
        }

        return ResourcesCompat.getFont(context, fontRes)
    }
}
