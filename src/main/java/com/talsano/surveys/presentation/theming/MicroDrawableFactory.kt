/*
 * Builds the backgrounds for text inputs, answer items, dashed buttons, alerts and the language
 * selector, using a ColorScheme and app resources. Most fills and borders use the scheme's answer
 * color at an opacity taken from MicroColorControlOpacity. Stateful backgrounds build a default
 * GradientDrawable plus variants and join them through createStateListDrawable. That helper fixes
 * which state wins when several apply. createTransparentBackground and createFocusBorderBackground
 * are also used by MicroButtonDrawableFactory for its focus rings.
 */
package com.talsano.surveys.presentation.theming

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroSurveyAlertType
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.ColorScheme

internal object MicroDrawableFactory {

    private fun getDefaultBorderWidth(context: Context) =
        context.resources.getDimensionPixelSize(R.dimen.talsano_micro_border_width_default)

    private fun getErrorColor(context: Context) = context.getColor(R.color.talsano_micro_error)
    private fun getFocusColor(context: Context) = context.getColor(R.color.talsano_focus_border)

    /**
     * The entries are added as focused, then pressed, then selected, and the first match wins. A
     * view that is both focused and pressed shows the focused drawable. Null variants are skipped,
     * and the default goes last with an empty state set as the catch-all.
     */
    private fun createStateListDrawable(
        defaultDrawable: Drawable,
        focusedDrawable: Drawable? = null,
        pressedDrawable: Drawable? = null,
        selectedDrawable: Drawable? = null,
    ) = StateListDrawable().apply {
        if (focusedDrawable != null) {
            addState(intArrayOf(android.R.attr.state_focused), focusedDrawable)
        }
        if (pressedDrawable != null) {
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        }
        if (selectedDrawable != null) {
            addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        }
        addState(IntArray(0), defaultDrawable)
    }

    /**
     * Without an error, a border appears only on focus, in the answer color. With isError, both
     * states get a border in the error color, so the error stays visible when the field is not
     * focused.
     */
    fun createInputTextBackground(context: Context, colorScheme: ColorScheme, isError: Boolean = false): Drawable {
        val iconAlphaBackground =
            ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue)
        val cornerRadius = context.resources.getDimension(R.dimen.talsano_micro_input_border_radius)
        val borderWidth = getDefaultBorderWidth(context)

        val defaultStateDrawable = GradientDrawable().apply {
            setColor(iconAlphaBackground)
            this.cornerRadius = cornerRadius
            if (isError) setStroke(borderWidth, getErrorColor(context))
        }

        val focusedStateDrawable = GradientDrawable().apply {
            setColor(iconAlphaBackground)
            setStroke(borderWidth, if (isError) getErrorColor(context) else colorScheme.answer)
            this.cornerRadius = cornerRadius
        }

        return createStateListDrawable(defaultStateDrawable, focusedStateDrawable)
    }


    /**
     * A selected item shows an answer-colored border while unfocused. Focus replaces it with the
     * focus-color border whether or not the item is selected.
     */
    fun createAnswerItemBackground(context: Context, colorScheme: ColorScheme, isSelected: Boolean): Drawable {
        val iconAlphaBackground =
            ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue)
        val cornerRadius = context.resources.getDimension(R.dimen.talsano_micro_question_border_radius)

        val defaultStateDrawable = GradientDrawable().apply {
            this.cornerRadius = cornerRadius
            setColor(iconAlphaBackground)
            if (isSelected) {
                setStroke(getDefaultBorderWidth(context), colorScheme.answer)
            }
        }

        val focusedStateDrawable = GradientDrawable().apply {
            setColor(iconAlphaBackground)
            setStroke(getDefaultBorderWidth(context), getFocusColor(context))
            this.cornerRadius = cornerRadius
        }

        return createStateListDrawable(defaultStateDrawable, focusedStateDrawable)
    }

    /**
     * The fill is transparent and only the focus-colored stroke is drawn.
     */
    private fun createFocusedBorderDrawable(context: Context, cornerRadius: Float) = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        setStroke(getDefaultBorderWidth(context), getFocusColor(context))
        this.cornerRadius = cornerRadius
    }

    /**
     * Unfocused it draws nothing. The default radius of 0 gives square corners.
     */
    fun createFocusBorderBackground(context: Context, cornerRadius: Float = 0f): Drawable =
        createStateListDrawable(
            createTransparentBackground(),
            createFocusedBorderDrawable(context, cornerRadius)
        )

    /**
     * Both the dash length and the gap are set to dashedLineWidth, so dashes and spaces are equal.
     */
    fun createDashedButtonBackground(context: Context, colorScheme: ColorScheme): Drawable {
        val cornerRadius = context.resources.getDimension(R.dimen.talsano_micro_question_border_radius)
        val borderWidth = context.resources.getDimensionPixelSize(R.dimen.talsano_micro_dashed_button_border_width)
        val dashedLineWidth = context.resources.getDimension(R.dimen.talsano_micro_dashed_button_border_dash)

        val defaultStateDrawable = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke(borderWidth, colorScheme.answer, dashedLineWidth, dashedLineWidth)
            this.cornerRadius = cornerRadius
        }

        val focusedStateDrawable = createFocusedBorderDrawable(context, cornerRadius)

        return createStateListDrawable(defaultStateDrawable, focusedStateDrawable)
    }


    /**
     * Used as the unfocused entry in focus-only state lists here and in
     * MicroButtonDrawableFactory.
     */
    fun createTransparentBackground(): Drawable {
        return GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
        }
    }

    /**
     * Both colors come from resource ids held by the alert type. The border is the alert's text
     * color at the SurveyAlertBorder opacity.
     */
    internal fun createSurveyAlertBackground(context: Context, alertType: MicroSurveyAlertType): Drawable {
        val backgroundColor = context.getColor(alertType.backgroundColor)
        val alphaBorderColor =
            ColorHelper.getArgbValue(
                context.getColor(alertType.textColor),
                MicroColorControlOpacity.SurveyAlertBorder.opacityValue
            )
        val cornerRadius = context.resources.getDimension(R.dimen.talsano_micro_survey_alert_corner_radius)
        val borderWidth = context.resources.getDimensionPixelSize(R.dimen.talsano_micro_survey_alert_border_width)

        return GradientDrawable().apply {
            setColor(backgroundColor)
            setStroke(borderWidth, alphaBorderColor)
            this.cornerRadius = cornerRadius
        }
    }

    /**
     * Not stateful: the fill is the scheme background, and the border is the answer color at
     * reduced opacity.
     */
    fun createLanguageSelectorBackground(context: Context, colorScheme: ColorScheme): Drawable {
        val background = colorScheme.background
        val borderWidth =
            context.resources.getDimensionPixelSize(R.dimen.talsano_micro_language_selector_border_width)
        val borderColor =
            ColorHelper.getArgbValue(
                colorScheme.answer,
                MicroColorControlOpacity.LanguageSelectorBorder.opacityValue
            )
        val cornerRadius = context.resources.getDimension(R.dimen.talsano_micro_language_selector_border_radius)

        return GradientDrawable().apply {
            setColor(background)
            this.setStroke(borderWidth, borderColor)
            this.cornerRadius = cornerRadius
        }
    }

    /**
     * No focused variant is passed, so focus alone does not change the look. Pressed is checked
     * before selected. With forceHighlight the default and selected fills match the pressed color,
     * so the item stays highlighted at rest.
     */
    fun createLanguageItemBackground(context: Context, colorScheme: ColorScheme, forceHighlight: Boolean): Drawable {
        val borderWidth =
            getDefaultBorderWidth(context)

        val activeItemColor =
            ColorHelper.getArgbValue(
                colorScheme.answer,
                MicroColorControlOpacity.SelectedLanguageItemBackground.opacityValue
            )
        val emptyColor = if (forceHighlight) activeItemColor else Color.TRANSPARENT

        val defaultItemBackground = GradientDrawable().apply {
            setColor(emptyColor)
        }

        val pressedItemBackground = GradientDrawable().apply {
            setColor(activeItemColor)
        }

        val selectedItemBackground = GradientDrawable().apply {
            setColor(emptyColor)
            setStroke(borderWidth, getFocusColor(context))
        }

        return createStateListDrawable(defaultItemBackground, null, pressedItemBackground, selectedItemBackground)
    }
}
