package com.dralanix.uniwebview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * One web view of the game: its web view in a layout laid over the game's content, its frame and
 * its events to the game object named [name].
 */
class UniWebViewView(val activity: Activity, val name: String, val sender: JsEventSender) : WebViewEventHandler {
    val webView = UniWebViewWebView(activity, this)
    val layout = ContentLayout(activity)
    val frame: N_2
    private var lastError: X1_2? = null

    init {
        layout.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.findViewById<ViewGroup>(android.R.id.content).addView(layout,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        frame = N_2(this, layout, sender)
        KeyboardResizer(layout, activity)
    }

    /**
     * Moves the web view to the game's rect (engine points times the scale to pixels); the game
     * gets AnimateToFinished with [text] once the frame is applied.
     */
    fun updateRect(left: Int, top: Int, right: Int, bottom: Int, scaleX: Float, scaleY: Float, text: String): Boolean {
        frame.j?.cancel()
        AnimationEndCallback(frame, (left * scaleX).toInt(), (top * scaleY).toInt(),
            ((right - left) * scaleX).toInt(), ((bottom - top) * scaleY).toInt(), text).onAnimationEnd(null)
        return true
    }

    override fun onReset() {
        lastError = null
    }

    override fun onUrl(url: String) = sender.sendEventWithMessage(name, d2_2.PageStarted, url)

    override fun onProgress(url: String, progress: Int) =
        sender.sendEventWithMessage(name, d2_2.PageProgressChanged, progress.toString())

    override fun onError(webViewError: X1_2) {
        lastError = webViewError
        sender.sendEventWithError(name, d2_2.PageErrorReceived, webViewError)
    }

    /** A load that ended without an error. */
    fun onFinished(url: String) {
        if (lastError == null) {
            sender.sendEventWithMessage(name, d2_2.PageFinished, url)
        }
    }

    companion object {
        /** A view shown with the web views that takes their background color; none by default. */
        var overlayView: View? = null
    }
}
