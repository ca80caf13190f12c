package com.dralanix.uniwebview

import android.view.MotionEvent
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

    companion object {
        /**
         * A touch on the web view gives it the focus (the game's view holds it), so that the page's
         * fields get the keyboard; the web view then handles the touch itself.
         */
        @JvmStatic
        fun a(frame: N_2, view: View, event: MotionEvent): Boolean {
            val webView = frame.p.webView
            if ((event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) && !webView.hasFocus()) {
                webView.requestFocus()
            }
            return false
        }
    }
}
