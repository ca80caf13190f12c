/*
 * Applies an RGBA colour to the web view and, when present, the shared overlay view.
 */
package com.dralanix.uniwebview

import android.graphics.Color

class BackgroundColorSetter(
    private val red: Float,
    private val green: Float,
    private val blue: Float,
    private val alpha: Float): ((UniWebViewView) -> Unit) {

    override operator fun invoke(view: UniWebViewView) {
        // Each channel is a 0..1 fraction scaled by 255 and truncated, so 0.5 becomes 127.
        val color = Color.argb(
            (255 * alpha).toInt(),
            (255 * red).toInt(),
            (255 * green).toInt(),
            (255 * blue).toInt())
        view.webView.setBackgroundColor(color)
        UniWebViewView.overlayView?.setBackgroundColor(color)
    }
}
