package com.talsano.surveys.presentation.rating.micro

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper

/**
 * The star, heart or thumb of a shape rating, in the answer colour: full for selected shapes,
 * faded for the rest.
 */
internal class ShapeDrawableLoader(
    private val colorScheme: ColorScheme,
    private val shape: String?,
) {
    /**
     * Each call gets its own drawable (a colour filter does not travel with a shared drawable's
     * state). Null unless shape is "stars", "hearts" or "thumbs".
     */
    fun getShapeDrawable(context: Context, isSelected: Boolean): Drawable? {
        val base = when (shape) {
            "stars" -> context.getDrawable(R.drawable.ic_micro_star)
            "hearts" -> context.getDrawable(R.drawable.ic_micro_heart)
            "thumbs" -> context.getDrawable(R.drawable.ic_micro_thumb)
            else -> null
        } ?: return null
        val opacity = if (isSelected) {
            MicroColorControlOpacity.ShapeSelected.opacityValue
        } else {
            MicroColorControlOpacity.ShapeNotSelected.opacityValue
        }
        return base.mutate().apply {
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ColorHelper.getArgbValue(colorScheme.answer, opacity),
                BlendModeCompat.SRC_IN,
            )
        }
    }
}
