/*
 * Builds themed drawables for micro selection controls: the selection icon tinted with the
 * scheme's answer color, and a ripple in that color at pressed opacity. The ripple has no content
 * layer, so it shows only while pressed, and it is clipped to an oval mask.
 */
package com.talsano.surveys.presentation.theming

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.ColorScheme

internal object MicroSelectionDrawableFactory {

    /**
     * The oval shape is what matters here, because the ripple mask clips the ripple to the
     * drawable's shape. The color filter only tints that oval.
     */
    private fun createMaskDrawable(maskColor: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(maskColor, BlendModeCompat.SRC_ATOP)
        }
    }

    fun createDrawable(
        context: Context,
        colorScheme: ColorScheme,
        selectionType: MicroTalsanoSelectionType
    ): Drawable? {
        // mutate() gives this instance its own state, so the answer-color filter does not tint
        // other users of the same resource drawable. The result is null when the lookup yields no
        // drawable.
        return context.getDrawable(selectionType.drawableRes)?.mutate()?.apply {
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorScheme.answer, BlendModeCompat.SRC_ATOP)
        }
    }

    fun createRipple(colorScheme: ColorScheme): RippleDrawable {
        val color = ColorHelper.getArgbValue(
            colorScheme.answer,
            MicroColorControlOpacity.Pressed.opacityValue
        )
        // With null content the ripple draws nothing at rest. The mask limits the pressed effect
        // to an oval inside the bounds.
        return RippleDrawable(
            /* color */ ColorStateList.valueOf(color),
            /* content */ null,
            /* mask */ createMaskDrawable(color)
        )
    }
}
