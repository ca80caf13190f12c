/*
 * Shrinks a content layout when the window's visible area shrinks, such as when a soft keyboard
 * appears, and restores it when the area grows again. A global-layout listener on the first child
 * measures the visible height below the content view's top, clamped at zero. A change of
 * orientation only records a new baseline. A change of height sets the layout height from the root
 * height captured at construction and requests a new layout.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

class KeyboardResizer(
    val contentView: ContentLayout,
    val activity: Activity) {
    private var lastVisibleHeight: Int = 0
    private var lastOrientation: Int = 0

    val contentChild: View = contentView.getChildAt(0)

    init {
        // The listener fires on later layout passes, after the properties declared below are
        // initialized.
        contentChild.viewTreeObserver.addOnGlobalLayoutListener { globalLayout(this) }
    }

    val contentLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams

    /**
     * Captured once, so later layouts compare against the root height at construction.
     */
    private var originalHeight: Float = contentChild.rootView.height.toFloat()

    companion object {
        @JvmStatic
        @JvmName("handleGlobalLayout")
        fun globalLayout(resizer: KeyboardResizer) {
            val currentOrientation = resizer.activity.resources.configuration.orientation

            // If the screen rotated, we don't update for this change
            val avail = Rect()
            resizer.contentChild.getWindowVisibleDisplayFrame(avail)
            val contentTop = resizer.contentView.y
            var visibleHeight = avail.bottom - avail.top - contentTop.toInt()
            if (visibleHeight <= 0) {
                visibleHeight = 0
            }

            // lastOrientation starts at 0, so the first layout only records a baseline.
            if (currentOrientation != resizer.lastOrientation) {
                resizer.lastOrientation = currentOrientation
                resizer.lastVisibleHeight = visibleHeight
                return
            }

            if (visibleHeight != resizer.lastVisibleHeight) {
                // Part of the content that reaches beyond the visible frame.
                val overlap =
                    resizer.contentChild.y + resizer.originalHeight +
                            (resizer.contentChild.rootView.height - run {
                                val avail2 = Rect()
                                resizer.contentChild.getWindowVisibleDisplayFrame(avail2)
                                val contentTop2 = resizer.contentView.y
                                var visibleHeight2 = avail2.bottom - avail2.top - contentTop2.toInt()
                                if (visibleHeight2 <= 0) {
                                    visibleHeight2 = 0
                                }
                                visibleHeight2
                            }) - resizer.contentChild.rootView.height

                // With originalHeight 2000, child y 0 and visible height 1200, overlap is 800 and
                // the height becomes 1200; at visible height 2000 the overlap is 0 and the full
                // height returns.
                resizer.contentLayoutParams.height =
                    (resizer.originalHeight - 0.0f.coerceAtLeast(overlap)).toInt()

                resizer.contentView.requestLayout()
                resizer.lastVisibleHeight = visibleHeight
            }
        }
    }
}
