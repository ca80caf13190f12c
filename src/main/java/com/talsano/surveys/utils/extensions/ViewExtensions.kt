/*
 * View helpers for pixel dimensions, background-shaped clipping and bringing views into sight.
 * When the keyboard-show animation ends, the focused descendant is scrolled on screen through a
 * posted rectangle request, unless AccessibilityUtils reports TalkBack enabled.
 */
package com.talsano.surveys.utils.extensions

import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.DimenRes

import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.TalsanoViewUtils

private fun View.requestDrawingRectOnScreen(isImmediate: Boolean) {
    val frame = Rect()
    // getDrawingRect gives the view's own coordinates, which is the frame requestRectangleOnScreen
    // expects.
    getDrawingRect(frame)
    requestRectangleOnScreen(frame, isImmediate)
}

private fun View.scrollToFocusedChildView() {
    if (!AccessibilityUtils.isTalkbackEnabled(context)) {
        this.findFocus()?.requestOnScreen()
    }
}

internal fun View.getDimensionPx(@DimenRes resource: Int): Int {
    return resources.getDimensionPixelSize(resource)
}

internal fun View.setupScrollOnInputFocus() {
    TalsanoViewUtils.observeShowKeyboardAnimationEnd(this) {
        scrollToFocusedChildView()
    }
}

internal fun View.requestOnScreen(isImmediate: Boolean = false) {
    // Posting defers the request to a later turn of the view's message queue instead of running it
    // inside the caller.
    this.post {
        this.requestDrawingRectOnScreen(isImmediate)
    }
}

internal fun View.clipChildrenToBackground() {
    // This applies clipping based on the background drawable
    outlineProvider = ViewOutlineProvider.BACKGROUND
    // Enable clipping with outlines
    clipToOutline = true
}
