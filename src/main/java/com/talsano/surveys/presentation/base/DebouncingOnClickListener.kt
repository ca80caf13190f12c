package com.talsano.surveys.presentation.base

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores clicks following the previous accepted one too closely, so a
 * double tap does not run an action twice.
 */
internal abstract class DebouncingOnClickListener : View.OnClickListener {
    private var lastClickAt = 0L

    abstract fun doClick(v: View)

    final override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickAt != 0L && now - lastClickAt < DEBOUNCE_MS) return
        lastClickAt = now
        doClick(v)
    }

    private companion object {
        const val DEBOUNCE_MS = 500L
    }
}
