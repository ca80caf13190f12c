package com.dralanix.uniwebview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

/**
 * One web view of the game: its web view in a layout laid over the game's content (hidden until
 * the game shows it), its frame and its events to the game object named [name].
 */
class UniWebViewView(val activity: Activity, val name: String, val sender: JsEventSender) : WebViewEventHandler {
    val webView = UniWebViewWebView(activity, this)
    val layout = ContentLayout(activity)
    val frame: WebViewFrame
    private var lastError: WebViewError? = null
    /** Whether the spinner shows while a page loads (the game's switch). */
    var spinnerWhileLoading = false
    private val spinner = NonCancelableProgressDialog(activity).apply { setMessage("Loading…") }
    /** The end of the animation in [WebViewFrame.animation]. */
    private var animationEnd: Animation.AnimationListener? = null

    init {
        layout.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.findViewById<ViewGroup>(android.R.id.content).addView(layout,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layout.visibility = View.INVISIBLE
        frame = WebViewFrame(this, layout, sender)
        webView.setOnTouchListener(ViewTouchListener(frame, 0))
        KeyboardResizer(layout, activity)
    }

    /**
     * Moves the web view to the game's rect (engine points times the scale to pixels); with a
     * [duration] (seconds, after [delay] seconds) the move and resize are animated. The game gets
     * AnimateToFinished with [text] once the frame is applied. Returns whether it is animated.
     */
    fun updateRect(left: Int, top: Int, right: Int, bottom: Int, scaleX: Float, scaleY: Float, text: String,
                   duration: Float = 0f, delay: Float = 0f): Boolean {
        cancelAnimation()
        val x = (left * scaleX).toInt()
        val y = (top * scaleY).toInt()
        val width = ((right - left) * scaleX).toInt()
        val height = ((bottom - top) * scaleY).toInt()
        val end = AnimationEndCallback(frame, x, y, width, height, text)
        if (duration <= 0f) {
            end.onAnimationEnd(null)
            return false
        }
        val from = webView.layoutParams as FrameLayout.LayoutParams
        // Scaled from its corner, then moved: the old frame becomes the new one.
        start(webView, AnimationSet(true).apply {
            addAnimation(ScaleAnimation(1f, width / from.width.coerceAtLeast(1).toFloat(),
                1f, height / from.height.coerceAtLeast(1).toFloat()))
            addAnimation(TranslateAnimation(0f, (x - from.leftMargin).toFloat(), 0f, (y - from.topMargin).toFloat()))
            startOffset = (delay * 1000).toLong()
        }, duration, end)
        return true
    }

    /**
     * Shows or hides the view; with [fade] and/or an [edge] to slide in from or out to (1 top,
     * 2 left, 3 bottom, 4 right; 0 none) the transition takes [duration] seconds. The game gets
     * ShowTransitionFinished or HideTransitionFinished with [identifier] at its end.
     */
    fun setShow(show: Boolean, fade: Boolean, edge: Int, duration: Float, identifier: String) {
        cancelAnimation()
        layout.visibility = View.VISIBLE
        val end = TransitionAnimationListener(frame, show, identifier)
        if (duration <= 0f || (!fade && edge !in 1..4)) {
            end.onAnimationEnd(null)
            return
        }
        val set = AnimationSet(false)
        if (fade) {
            set.addAnimation(if (show) AlphaAnimation(0f, 1f) else AlphaAnimation(1f, 0f))
        }
        if (edge in 1..4) {
            val dx = if (edge == 2) -1f else if (edge == 4) 1f else 0f
            val dy = if (edge == 1) -1f else if (edge == 3) 1f else 0f
            set.addAnimation(if (show) slide(dx, dy, 0f, 0f) else slide(0f, 0f, dx, dy))
        }
        start(layout, set, duration, end)
    }

    private fun slide(fromX: Float, fromY: Float, toX: Float, toY: Float) = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
        Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY)

    private fun start(view: View, animation: Animation, duration: Float, end: Animation.AnimationListener) {
        animation.duration = (duration * 1000).toLong()
        animation.setAnimationListener(end)
        frame.animation = animation
        animationEnd = end
        view.startAnimation(animation)
    }

    /**
     * Ends the running animation at once: cancel() ends one that has had a frame, one that hasn't
     * is ended here. It is taken off its view, so it doesn't end again on a later frame (which
     * would clear [WebViewFrame.animation] of the animation started after it).
     */
    private fun cancelAnimation() {
        val running = frame.animation ?: return
        running.cancel()
        layout.clearAnimation()
        webView.clearAnimation()
        if (frame.animation === running) animationEnd?.onAnimationEnd(running)
    }

    override fun onReset() {
        lastError = null
    }

    override fun onUrl(url: String) {
        if (spinnerWhileLoading) {
            spinner.show()
        }
        sender.sendEventWithMessage(name, JsEventType.PageStarted, url)
    }

    override fun onProgress(url: String, progress: Int) =
        sender.sendEventWithMessage(name, JsEventType.PageProgressChanged, progress.toString())

    override fun onError(webViewError: WebViewError) {
        lastError = webViewError
        sender.sendEventWithError(name, JsEventType.PageErrorReceived, webViewError)
    }

    /** A load that ended without an error. */
    fun onFinished(url: String) {
        spinner.dismiss()
        if (lastError == null) {
            sender.sendEventWithMessage(name, JsEventType.PageFinished, url)
        }
    }

    companion object {
        /** A view shown with the web views that takes their background color; none by default. */
        var overlayView: View? = null
    }
}
