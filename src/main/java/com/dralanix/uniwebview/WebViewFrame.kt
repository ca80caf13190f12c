package com.dralanix.uniwebview

import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout

/**
 * A web view's frame: [layout] the layout shown over the game, [view] the view it holds, [sender]
 * where its events go, [animation] the animation running on it.
 */
class WebViewFrame(@JvmField val view: UniWebViewView, @JvmField val layout: View, @JvmField val sender: JsEventSender) {
    @JvmField
    var animation: Animation? = null

    /** Places the web view at (x, y) with the given size inside the layout. */
    fun place(x: Int, y: Int, width: Int, height: Int) {
        view.webView.layoutParams = FrameLayout.LayoutParams(width, height).apply {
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
        fun onTouch(frame: WebViewFrame, view: View, event: MotionEvent): Boolean {
            val webView = frame.view.webView
            if ((event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) && !webView.hasFocus()) {
                webView.requestFocus()
            }
            return false
        }
    }
}
