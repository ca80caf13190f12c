package com.talsano.surveys

import androidx.annotation.FontRes

/**
 * Where one font of a [TalsanoFontSystem] comes from: an app font resource or a file in assets.
 */
sealed class FontSource {
    data class ResId(@FontRes val resId: Int) : FontSource()

    data class AssetPath(val path: String) : FontSource()
}
