package com.dralanix.uniwebview

import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout

/**
 * A web view's frame: [e] the layout shown over the game, [p] the view it holds, [c] where its
 * events go, [j] the animation running on it.
 */
class N_2(@JvmField val p: UniWebViewView, @JvmField val e: View, @JvmField val c: JsEventSender) {
    @JvmField
    var j: Animation? = null

    /** Places the web view at (x, y) with the given size inside the layout. */
    fun a(x: Int, y: Int, width: Int, height: Int) {
        p.webView.layoutParams = FrameLayout.LayoutParams(width, height).apply {
            leftMargin = x
            topMargin = y
        }
    }
}
