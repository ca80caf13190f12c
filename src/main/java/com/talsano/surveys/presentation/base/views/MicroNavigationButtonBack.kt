/*
 * A focusable, clickable back button for the micro theme: a text label and an icon inflated into a
 * FrameLayout. Its enabled state drives their colors, taken from the stored ColorScheme. The
 * full button color is used when enabled, and the answer color at reduced opacity when disabled.
 * applyColorScheme must therefore be called before setEnabled, because both color paths read the
 * lateinit scheme.
 */
package com.talsano.surveys.presentation.base.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.theming.MicroButtonDrawableFactory
import com.talsano.surveys.utils.AccessibilityUtils

@Suppress("DEPRECATION")
internal class MicroNavigationButtonBack @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * Set only by applyColorScheme. A setEnabled call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var colorScheme: ColorScheme
    private val textView: TextView
    private val iconView: ImageView

    var text: String
        get() = textView.text.toString()
        set(value) {
            textView.text = value
            // Keeps the announced accessibility label equal to the visible text.
            contentDescription = value
        }

    init {
        // Passing this as the root attaches the inflated layout directly as children of this view.
        val view =
            View.inflate(context, R.layout.view_micro_navigation_button_back, this)

        textView = view.findViewById(R.id.view_micro_navigation_button_back_text)
        iconView = view.findViewById(R.id.view_micro_navigation_button_back_icon)

        isFocusable = true
        isClickable = true

        ViewCompat.setAccessibilityDelegate(
            this,
            AccessibilityUtils.ButtonRoleAccessibilityDelegate()
        )
    }

    private fun disable() {
        // Derived from the answer color rather than the button color, so disabled text and icon
        // use the outlined-button disabled opacity.
        val disabledTextColor =
            ColorHelper.getArgbValue(
                colorScheme.answer,
                MicroColorControlOpacity.OutlinedButtonTextDisabled.opacityValue
            )

        textView.setTextColor(disabledTextColor)
        iconView.setColorFilter(disabledTextColor, PorterDuff.Mode.SRC_IN)
    }

    private fun enable() {
        textView.setTextColor(colorScheme.button)
        iconView.setColorFilter(colorScheme.button, PorterDuff.Mode.SRC_IN)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        when {
            enabled -> enable()
            else -> disable()
        }
    }

    fun applyColorScheme(colorScheme: ColorScheme) {
        this.colorScheme = colorScheme
        // Only the background is refreshed here. Text and icon colors change on the next
        // setEnabled call.
        this.background =
            MicroButtonDrawableFactory.createOutlinedButtonBackground(context, colorScheme)
    }
}
