/*
 * Inflates three dot views, tints them with the answer colour in inject, and fades each between
 * full and 0.2 alpha in a staggered loop. startAnimation cancels any running animators first, so a
 * second call leaves one set running, not two. Detaching from the window cancels them as well. The
 * animators list is the state that start and stop share.
 */
package com.talsano.surveys.presentation.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme

/**
 * Three pulsing dots shown while a follow-up question is being fetched.
 */
internal class MicroDotsProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val dots: List<View>
    private val animators = mutableListOf<ValueAnimator>()

    init {
        val root = inflate(context, R.layout.view_micro_dots_progress_bar, this)
        dots = listOf(
            root.findViewById(R.id.view_micro_dots_progress_bar_dot1),
            root.findViewById(R.id.view_micro_dots_progress_bar_dot2),
            root.findViewById(R.id.view_micro_dots_progress_bar_dot3),
        )
    }

    fun inject(colorScheme: ColorScheme) {
        dots.forEach { it.backgroundTintList = ColorStateList.valueOf(colorScheme.answer) }
    }

    fun startAnimation() {
        stopAnimation()
        dots.forEachIndexed { index, dot ->
            animators += ObjectAnimator.ofFloat(dot, View.ALPHA, 1f, 0.2f).apply {
                duration = DOT_DURATION_MS
                // Spaces the dots a third of a period apart: 0, 200 and 400 ms for the 600 ms
                // duration.
                startDelay = index * DOT_DURATION_MS / dots.size
                // INFINITE with REVERSE fades each dot out and back in without end, until cancel
                // is called.
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the endless animators once the view leaves the window; a later startAnimation
        // starts a fresh set.
        stopAnimation()
        super.onDetachedFromWindow()
    }

    private fun stopAnimation() {
        animators.forEach { it.cancel() }
        animators.clear()
    }

    private companion object {
        const val DOT_DURATION_MS = 600L
    }
}
