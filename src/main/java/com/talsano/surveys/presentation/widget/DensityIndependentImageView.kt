/*
 * An image view that wraps every drawable it is given in a DensityIndependentDrawable scaled by
 * the view's display density.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

internal class DensityIndependentImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * A drawable that is already wrapped is reused as it is, so setting it again does not scale it
     * twice.
     */
    private fun Drawable.densityIndependent(): Drawable {
        return (this as? DensityIndependentDrawable) ?: DensityIndependentDrawable(
            this,
            resources.displayMetrics.density
        )
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable?.densityIndependent())
    }
}
