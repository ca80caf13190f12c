/*
 * A clickable frame showing an icon and a label inflated from a layout, drawn on a dashed
 * background. The constructor finds both child views and presents the frame to accessibility as a
 * single button. Background, icon tint, text color and bold font come only from inject, so until
 * it runs the layout's own styling stays; setText and getText read and write the label directly.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.utils.AccessibilityUtils

internal class MicroDashedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val iconView: ImageView
    private val textView: TextView

    init {
        val root = inflate(context, R.layout.view_micro_dashed_button, this)
        iconView = root.findViewById(R.id.view_micro_dashed_button_icon)
        textView = root.findViewById(R.id.view_micro_dashed_button_text)

        // Focus, clickability and the button-role delegate let accessibility services treat the
        // whole frame as one button rather than its children.
        isFocusable = true
        isClickable = true
        ViewCompat.setAccessibilityDelegate(
            this,
            AccessibilityUtils.ButtonRoleAccessibilityDelegate()
        )
    }

    fun getText() = textView.text.toString()

    fun inject(
        viewDependencies: ViewDependencies,
        colorScheme: ColorScheme
    ) {
        // The icon tint and the text share colorScheme.answer; calling inject again simply
        // reapplies all styling.
        background = MicroDrawableFactory.createDashedButtonBackground(context, colorScheme)
        iconView.imageTintList = ColorStateList.valueOf(colorScheme.answer)
        textView.setTextColor(colorScheme.answer)
        textView.typeface = viewDependencies.fontProvider.provideFont(context, FontType.BOLD)
    }

    fun setText(value: String) {
        textView.text = value
    }
}
