/*
 * Wraps a drawable so that its intrinsic width and height are multiplied by a given density.
 * Drawing, bounds, alpha, color filter, visibility and animation calls all pass through to the
 * wrapped drawable. The wrapper registers itself as the source's callback, so invalidation and
 * scheduling requests from the source are re-sent through the wrapper's own callback.
 */
package com.talsano.surveys.presentation.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

import kotlin.math.roundToInt

internal class DensityIndependentDrawable(
    source: Drawable,
    private val density: Float
) : Drawable(), Drawable.Callback, Animatable {

    /**
     * This uses the constructor parameter, because the source property below has not been assigned
     * yet when init runs.
     */
    init {
        source.callback = this
    }

    private val source = source

    /**
     * Only positive sizes are scaled. A value such as -1, meaning no intrinsic size, is returned
     * unchanged. At density 2.75, a width of 24 becomes 66.
     */
    private fun Int.scaled(): Int {
        return if (this > 0) {
            return (this * density).roundToInt()
        } else this
    }

    override fun draw(canvas: Canvas) {
        source.draw(canvas)

    }

    override fun getIntrinsicHeight(): Int {
        return source.intrinsicHeight.scaled()
    }

    override fun getIntrinsicWidth(): Int {
        return source.intrinsicWidth.scaled()
    }

    /**
     * This reports translucent no matter what the source's opacity is.
     */
    override fun getOpacity(): Int {
        return  PixelFormat.TRANSLUCENT
    }

    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun isRunning(): Boolean {
        return (source as? Animatable)?.isRunning ?: false
  }

    /**
     * The source is drawn into exactly the wrapper's bounds, so the scaled intrinsic size
     * stretches it.
     */
    public override fun onBoundsChange(bounds: Rect) {
        source.bounds = bounds
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
        scheduleSelf(what, time)
    }

    override fun setAlpha(alpha: Int) {
        source.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        source.colorFilter = cf
    }

    /**
     * The return value reflects only the wrapper's own visibility change, not the source's.
     */
    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        val changed = super.setVisible(visible, restart)
        source.setVisible(visible, restart)
        return changed
    }

    override fun start() {
        (source as? Animatable)?.start()
    }

    override fun stop() {
        (source as? Animatable)?.stop()
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }
}
