/*
 * Inflates a label and a MicroTalsanoTextInput, and passes theming, hint, text binding, focus
 * clearing and the focus listener straight on to the input. The label can be changed through its
 * setter or through setLabel. setLabel first adds the asterisk and then goes through the setter,
 * which hides the label when its text is empty.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType

/**
 * A label above a text input, used for the comment an answer may ask for.
 */
internal class MicroTalsanoCommentField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val labelView: TextView
    private val input: MicroTalsanoTextInput

    var label: String
        get() = labelView.text.toString()
        set(value) {
            labelView.text = value
            labelView.isVisible = value.isNotEmpty()
        }

    /**
     * JvmName renames the property setter on the JVM so it does not clash with the setInputHint
     * method below, which has the same signature.
     */
    @set:JvmName("updateInputHint")
    var inputHint: String = ""
        set(value) {
            field = value
            // The field keeps the last hint for the getter, which reads the field rather than the
            // input.
            input.setInputHint(value)
        }

    init {
        val root = inflate(context, R.layout.view_micro_comment_field, this)
        labelView = root.findViewById(R.id.view_micro_comment_field_label)
        input = root.findViewById(R.id.view_micro_comment_field_input)
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        labelView.setTextColor(colorScheme.question)
        labelView.typeface = viewDependencies.fontProvider.provideFont(context, FontType.REGULAR)
        input.inject(viewDependencies, colorScheme)
    }

    /**
     * A mandatory comment gets an asterisk after its label.
     */
    fun setLabel(label: String?, isMandatory: Boolean? = false) {
        val text = label.orEmpty()
        // The asterisk is added only to a non-empty label when isMandatory is true, and null
        // counts as not mandatory. For example, ("Why?", true) gives "Why? *", while (null, true)
        // gives "" and a hidden label.
        this.label = if (isMandatory == true && text.isNotEmpty()) "$text *" else text
    }

    fun setInputHint(hint: String) {
        inputHint = hint
    }

    fun bindTextInput(text: String, onChanged: (String) -> Unit) {
        // Binds with the input's default of no length cap, so no counter is shown.
        input.bindTextInput(text, onChanged = onChanged)
    }

    fun clearInputFocus() {
        input.clearInputFocus()
    }

    fun setOnInputFocus(listener: () -> Unit) {
        input.onInputFocus = listener
    }
}
