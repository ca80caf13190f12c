/*
 * Inflates a layout holding a text and a checkbox, themes them in inject and fills them in
 * bindData from the disclaimer settings and a saved-state bundle. A click on the checkbox, and a
 * click on the text while the checkbox is shown, both end in onCheckboxToggle. By the time that
 * callback runs the checkbox has already flipped, so the owner reads isChecked for the new value.
 * The view only reads the bundle; writing the checked state into it is left to the owner.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroSelectionDrawableFactory
import com.talsano.surveys.utils.HtmlTextUtil

/**
 * The disclaimer under a page: its text and, when the settings ask for one, a consent checkbox.
 */
internal class MicroDisclaimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    data class BindingData(val settings: DisclaimerSettings)

    private val checkBox: CheckBox
    private val textView: TextView

    /**
     * Runs after the checkbox has toggled. It carries no value, so the listener reads isChecked.
     */
    var onCheckboxToggle: (() -> Unit)? = null

    val isChecked: Boolean get() = checkBox.isChecked

    init {
        val root = inflate(context, R.layout.view_micro_disclaimer, this)
        checkBox = root.findViewById(R.id.view_micro_disclaimer_checkbox)
        textView = root.findViewById(R.id.view_micro_disclaimer_text)
        checkBox.setOnClickListener { onCheckboxToggle?.invoke() }
        // A tap on the text toggles the checkbox only while the checkbox is shown. performClick
        // flips the state and then runs the checkbox listener above, so both paths report the same
        // way.
        textView.setOnClickListener { if (checkBox.isVisible) checkBox.performClick() }
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        textView.setTextColor(colorScheme.question)
        textView.typeface = viewDependencies.fontProvider.provideFont(context, FontType.REGULAR)
        checkBox.buttonDrawable = MicroSelectionDrawableFactory.createDrawable(context, colorScheme, MicroTalsanoSelectionType.Checkbox)
    }

    /**
     * The state bundle holds the checkbox state under IS_DISCLAIMER_CHECKBOX_CHECKED.
     */
    fun bindData(data: BindingData, state: Bundle) {
        val settings = data.settings
        val text = listOfNotNull(settings.title, settings.description, settings.checkboxLabel)
            .filter { it.isNotBlank() }
            .joinToString("<br>")
        textView.text = HtmlTextUtil.getStyledText(text, null)
        // LinkMovementMethod makes links in the styled HTML text respond to taps.
        textView.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        checkBox.isVisible = settings.checkboxVisible
        // A missing key gives false, so a fresh page starts unchecked. Setting isChecked does not
        // run the click listener, so binding reports no toggle.
        checkBox.isChecked = state.getBoolean(KEY_CHECKED, false)
    }

    private companion object {
        const val KEY_CHECKED = "IS_DISCLAIMER_CHECKBOX_CHECKED"
    }
}
