/*
 * Wraps an EditText and a counter text. inject themes both and keeps the colour scheme, which
 * setError needs to rebuild the background, so setError has no effect before inject. bindTextInput
 * is the data path: it swaps the text watcher, sets the length cap and the text, then reports each
 * later edit to the caller and refreshes the counter. The remaining methods adjust the EditText's
 * hint, input type, IME action, state saving and focus.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory

/**
 * A themed text field with an optional character counter.
 */
internal class MicroTalsanoTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val editText: EditText
    private val counterView: TextView
    /**
     * The watcher added by the last bindTextInput, kept so the next call can remove it; otherwise
     * each rebind would add another callback.
     */
    private var watcher: TextWatcher? = null
    /**
     * Zero or below means no cap and no counter.
     */
    private var maxChars: Int = NO_LIMIT
    private var colorScheme: ColorScheme? = null

    var onInputFocus: (() -> Unit)? = null

    init {
        val root = inflate(context, R.layout.view_micro_text_input, this)
        editText = root.findViewById(R.id.view_micro_text_input_edit)
        counterView = root.findViewById(R.id.view_micro_text_input_counter)
        // onInputFocus runs when the field gains focus, not when it loses it.
        editText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onInputFocus?.invoke() }
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.colorScheme = colorScheme
        editText.typeface = viewDependencies.fontProvider.provideFont(context, FontType.REGULAR)
        editText.setTextColor(colorScheme.answer)
        editText.setHintTextColor(ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.InputHint.opacityValue))
        editText.background = MicroDrawableFactory.createInputTextBackground(context, colorScheme)
        counterView.setTextColor(colorScheme.answer)
    }

    /**
     * Shows the text and reports each edit; a positive maxChars caps the length and shows a counter.
     */
    fun bindTextInput(text: String, maxChars: Int = NO_LIMIT, onChanged: (String) -> Unit) {
        // The old watcher is removed before setText below, so putting the bound text in does not
        // report it back through onChanged.
        watcher?.let { editText.removeTextChangedListener(it) }
        this.maxChars = maxChars
        // An empty filters array removes a cap left by an earlier bind.
        editText.filters = if (maxChars > 0) arrayOf(InputFilter.LengthFilter(maxChars)) else emptyArray()
        // The text is set only when it differs, so rebinding with the current text keeps the
        // cursor in place; when it is set, the cursor moves to the end. The length filter also
        // applies to setText, so with a cap of 5, "abcdefg" shows "abcde".
        if (editText.text.toString() != text) {
            editText.setText(text)
            editText.setSelection(editText.text.length)
        }
        // Refreshed here because no watcher is attached yet to do it.
        updateCounter()
        watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updateCounter()
                // A null Editable is reported as an empty string.
                onChanged(s?.toString().orEmpty())
            }
        }.also { editText.addTextChangedListener(it) }
    }

    fun setInputHint(hint: String) {
        editText.hint = hint
    }

    fun setInputType(inputType: Int) {
        editText.inputType = inputType
    }

    fun setImeActionDone() {
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Clearing the multi-line flag makes Enter trigger the Done action; with the flag kept,
        // Enter would insert a new line.
        editText.setRawInputType(editText.inputType and EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE.inv())
    }

    fun setAutoSaveEnabled(isEnabled: Boolean) {
        // When false, the EditText does not save and restore its own text across recreation, which
        // leaves the text to bindTextInput.
        editText.isSaveEnabled = isEnabled
    }

    fun setError(isError: Boolean) {
        // The rebuilt background marks the error state. Before inject there is no colour scheme
        // and nothing changes.
        colorScheme?.let { editText.background = MicroDrawableFactory.createInputTextBackground(context, it, isError) }
    }

    fun clearInputFocus() {
        // Only a focused field is cleared and the keyboard hidden; an unfocused field is left as
        // it is.
        if (editText.hasFocus()) {
            editText.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    private fun updateCounter() {
        counterView.isVisible = maxChars > 0
        // For example, 12 characters with a cap of 200 show "12/200".
        if (maxChars > 0) counterView.text = "${editText.text.length}/$maxChars"
    }

    private companion object {
        const val NO_LIMIT = 0
    }
}
