package com.talsano.surveys

/**
 * Defines the fonts used by the Talsano survey UI.
 *
 * Provide one [FontSource] per style/weight combination.
 * In most cases you can use [FontSource.ResId] pointing to your own font resources.
 */
data class TalsanoFontSystem(
    val regular: FontSource,
    val regularItalic: FontSource,
    val bold: FontSource,
    val boldItalic: FontSource,
) {
    /**
     * Each access builds a new instance, so callers never share one. The bold and bold italic
     * slots use the semibold Open Sans files.
     */
    companion object {
        /** The default Talsano font system using Open Sans. */
        @JvmStatic
        val default: TalsanoFontSystem
            get() = TalsanoFontSystem(
                regular = FontSource.ResId(R.font.open_sans_regular),
                regularItalic = FontSource.ResId(R.font.open_sans_regular_italic),
                bold = FontSource.ResId(R.font.open_sans_semibold),
                boldItalic = FontSource.ResId(R.font.open_sans_semibold_italic),
            )
    }
}
