package com.solvivo.paymentlinks.models

/** The screen in pixels; screenInfo is the form the boot request sends ("1080x1920"). */
data class ScreenInfoModel(
    val widthPx: Int,
    val heightPx: Int,
    val densityDpi: Int,
    val orientation: String,
) {
    val screenInfo: String get() = "${widthPx}x$heightPx"
    val screenWidthPixels: Int get() = widthPx
    val screenHeightPixels: Int get() = heightPx
    val screenDensityDpi: Int get() = densityDpi
}
