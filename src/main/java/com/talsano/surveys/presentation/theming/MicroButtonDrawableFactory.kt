/*
 * Builds button backgrounds and button text colors from a ColorScheme and dimension resources.
 * Filled and outlined backgrounds are rounded GradientDrawables whose colors switch between
 * enabled and disabled through ColorStateLists. Each is then passed through withFocusOffsetBorder,
 * which stacks a focus ring from MicroDrawableFactory on top. Icon buttons get only the focus
 * ring, with no fill of their own.
 */
package com.talsano.surveys.presentation.theming

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.ColorScheme

internal object MicroButtonDrawableFactory {

    /**
     * A StateListDrawable uses the first entry that matches. The empty state set matches every
     * state, so it must come after the focused entry, or the ring would never show.
     */
    private fun createFocusedButtonDrawable(context: Context, cornerRadius: Float): Drawable =
        MicroDrawableFactory.run {
            val focusedStateBackground =
                createFocusBorderBackground(context, cornerRadius)
            val defaultStateBackground = createTransparentBackground()
            StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_focused), focusedStateBackground)
                addState(IntArray(0), defaultStateBackground)
            }
        }

    /**
     * Layer 1 is the focus drawable, because it is second in the array. Its negative insets make
     * it extend focusOffsetPx beyond the button background on every side.
     */
    private fun withFocusOffsetBorder(backgroundDrawable: Drawable, context: Context): Drawable {
        val focusDrawable = createFocusedButtonDrawable(
            context,
            context.resources.getDimension(R.dimen.talsano_micro_button_radius)
        )
        val layers = arrayOf(backgroundDrawable, focusDrawable)
        val focusOffsetPx = context.resources.getDimensionPixelSize(R.dimen.talsano_micro_button_focus_offset)
        return LayerDrawable(layers).apply {
            setLayerInset(1, -focusOffsetPx, -focusOffsetPx, -focusOffsetPx, -focusOffsetPx)
        }
    }

    /**
     * The second state set matches any view that is not enabled, so it acts as the disabled color.
     */
    fun createButtonTextColorStateList(colorScheme: ColorScheme): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colors = IntArray(2).also {
            it[0] = ColorHelper.getContrastColor(colorScheme.button)
            // This entry reuses it[0], so it has to be assigned after the enabled color. The
            // disabled text is the same contrast color at reduced opacity.
            it[1] = ColorHelper.getArgbValue(it[0], MicroColorControlOpacity.ButtonTextDisabled.opacityValue)
        }

        return ColorStateList(states, colors)
    }

    /**
     * The fill is the scheme's button color when enabled, and the same color at the ButtonDisabled
     * opacity when disabled.
     */
    fun createFilledButtonBackground(context: Context, colorScheme: ColorScheme): Drawable {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colors = IntArray(2).also {
            it[0] = colorScheme.button
            it[1] = ColorHelper.getArgbValue(colorScheme.button, MicroColorControlOpacity.ButtonDisabled.opacityValue)
        }

        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.resources.getDimension(R.dimen.talsano_micro_button_radius)
            color = ColorStateList(states, colors)
        }.let {
            withFocusOffsetBorder(it, context)
        }
    }

    fun createIconButtonBackground(
        context: Context
    ) = createFocusedButtonDrawable(
        context,
        context.resources.getDimension(R.dimen.talsano_micro_icon_button_focus_border_radius)
    )

    /**
     * Only the stroke changes with the enabled state. The enabled border is the button color, and
     * the disabled border is the answer color at reduced opacity.
     */
    fun createOutlinedButtonBackground(context: Context, colorScheme: ColorScheme): Drawable {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colors = IntArray(2).also {
            // An opacity of 1.0f forces the alpha to 255, whatever alpha the scheme's button color
            // carries.
            it[0] = ColorHelper.getArgbValue(colorScheme.button, 1.0f)
            it[1] = ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.OutlinedButtonBorderDisabled.opacityValue)
        }

        val borderWidth = context.resources.getDimensionPixelSize(R.dimen.talsano_micro_border_width_default)

        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.resources.getDimension(R.dimen.talsano_micro_button_radius)
            setStroke(borderWidth, ColorStateList(states, colors))
        }.let {
            withFocusOffsetBorder(it, context)
        }
    }
}
