/*
 * Builds a contact form's views from its field list and keeps every typed or ticked value in one
 * map keyed by field id. inject must run before bindData, since the field views take the colour
 * scheme and fonts from it. bindData refills the map from saved state first and then creates the
 * views, which read their starting values from that map; edits write back to it and are passed to
 * onFieldInputChanged. Validation reads the same map, so it checks the last entered text.
 */
package com.talsano.surveys.presentation.form.micro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.survey.questions.form.SurveyFormField
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroSelectionDrawableFactory
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoTextInput
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.ContactFormValidator
import com.talsano.surveys.utils.HtmlTextUtil

/**
 * A contact form: one text input per field, a checkbox for a "confirmation" field and plain text
 * for "security_info". Required fields get an asterisk; validateRequiredFieldsCorrect shows the
 * errors (empty field, bad e-mail, unchecked confirmation) under the failing fields.
 */
internal class MicroSurveyPointFormContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * Pairs the form's fields with the header's data; bindData takes both in one call.
     */
    data class BindingData(
        val surveyPoint: SurveyFormSurveyPoint,
        val questionHeaderBindingData: QuestionHeaderBindingData,
    )

    /**
     * Parcels as a count followed by id and text pairs; createFromParcel reads them back in that
     * order into a LinkedHashMap, turning a null text into an empty string.
     */
    data class SavedState(val inputs: Map<Long, String>) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(inputs.size)
            inputs.forEach { (id, value) ->
                parcel.writeLong(id)
                parcel.writeString(value)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                val inputs = LinkedHashMap<Long, String>()
                repeat(parcel.readInt()) { inputs[parcel.readLong()] = parcel.readString().orEmpty() }
                return SavedState(inputs)
            }

            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }
    }

    /** One field's views and the check that decides whether its value passes. */
    private class FieldView(
        val field: SurveyFormField,
        val errorView: TextView?,
        val input: MicroTalsanoTextInput?,
        val checkBox: CheckBox?,
    )

    private val questionHeaderView: MicroQuestionHeader
    private val container: LinearLayout
    private val fieldViews = mutableListOf<FieldView>()
    /**
     * Text fields hold their text; confirmation checkboxes hold CHECKED or an empty string.
     */
    private val values = mutableMapOf<Long, String>()
    private var onFieldInputChanged: ((Long, String) -> Unit)? = null

    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme

    init {
        val root = inflate(context, R.layout.view_micro_survey_point_form_content, this)
        questionHeaderView = root.findViewById(R.id.view_micro_survey_point_form_content_header)
        container = root.findViewById(R.id.view_micro_survey_point_form_content_container)
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme
        questionHeaderView.inject(viewDependencies, colorScheme)
    }

    /**
     * A null listener stops change reports; it is read on each edit, so it can be set before or
     * after bindData.
     */
    fun setOnFieldInputChanged(listener: ((Long, String) -> Unit)?) {
        onFieldInputChanged = listener
    }

    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
        // Restored before the fields are built because each creator prefills its view from this
        // map.
        values.clear()
        values.putAll(readSavedState(savedState)?.inputs.orEmpty())
        container.removeAllViews()
        fieldViews.clear()
        // Every type other than the two named ones gets a text input.
        bindingData.surveyPoint.fields.forEach { field ->
            val fieldView = when (field.fieldType) {
                CONFIRMATION -> createCheckbox(field)
                SECURITY_INFO -> createInfoText(field)
                else -> createTextInput(field)
            }
            fieldViews += fieldView
        }
    }

    /**
     * Checks every field (not only up to the first failure), shows or clears each error and
     * returns whether all pass. Optional text fields are not checked.
     */
    fun validateRequiredFieldsCorrect(): Boolean {
        var isValid = true
        fieldViews.forEach { fieldView ->
            val error = errorFor(fieldView)
            fieldView.errorView?.let {
                it.text = error
                it.isVisible = error != null
            }
            // Only text inputs get the error outline; checkbox and info rows have no input.
            fieldView.input?.setError(error != null)
            if (error != null) isValid = false
        }
        return isValid
    }

    private fun errorFor(fieldView: FieldView): String? {
        val field = fieldView.field
        val type = field.fieldType
        // A checkbox row returns here: a failing optional checkbox still yields no error.
        fieldView.checkBox?.let { checkBox ->
            val passes = ContactFormValidator.getValidatorForCheckboxFormField(type)(checkBox.isChecked)
            return if (passes || !field.required) null else ContactFormValidator.getErrorMessageForFormField(context, type)
        }
        // Info rows have no input, so they always pass here.
        if (fieldView.input == null || !field.required) return null
        val text = values[field.id].orEmpty()
        return when {
            // A text that passes gives no error; a blank one gets the empty-field message; any
            // other failing text gets the type's message, or the empty-field message when the
            // type's message is empty.
            ContactFormValidator.getValidatorForTextFormField(type)(text) -> null
            text.isBlank() -> context.getString(R.string.talsano_micro_error_empty_field)
            else -> ContactFormValidator.getErrorMessageForFormField(context, type)
                .ifEmpty { context.getString(R.string.talsano_micro_error_empty_field) }
        }
    }

    private fun createTextInput(field: SurveyFormField): FieldView {
        val view = LayoutInflater.from(context).inflate(R.layout.item_micro_form_field, container, false)
        val label = view.findViewById<TextView>(R.id.item_micro_form_field_label)
        val input = view.findViewById<MicroTalsanoTextInput>(R.id.item_micro_form_field_input)
        val errorView = view.findViewById<TextView>(R.id.item_micro_form_field_error)
        label.text = if (field.required) "${field.label}*" else field.label
        label.setTextColor(colorScheme.question)
        label.typeface = viewDependencies.fontProvider.provideFont(context, FontType.REGULAR)
        errorView.typeface = viewDependencies.fontProvider.provideFont(context, FontType.REGULAR)
        input.inject(viewDependencies, colorScheme)
        input.setAutoSaveEnabled(false)
        input.setInputType(MicroFormUtils.getInputType(field.fieldType))
        input.setImeActionDone()
        // Starts from the stored value, so text restored in bindData reappears.
        input.bindTextInput(values[field.id].orEmpty()) { text ->
            values[field.id] = text
            // Re-runs the text check through a throwaway FieldView that has only the input; typing
            // can hide a shown error once the text passes but never shows a new one, which is left
            // to validateRequiredFieldsCorrect.
            if (errorView.isVisible && errorFor(FieldView(field, null, input, null)) == null) {
                errorView.isVisible = false
                input.setError(false)
            }
            onFieldInputChanged?.invoke(field.id, text)
        }
        container.addView(view)
        return FieldView(field, errorView, input, null)
    }

    private fun createCheckbox(field: SurveyFormField): FieldView {
        val view = LayoutInflater.from(context).inflate(R.layout.item_micro_form_checkbox, container, false)
        val checkBox = view.findViewById<CheckBox>(R.id.item_micro_form_checkbox_box)
        val text = view.findViewById<TextView>(R.id.item_micro_form_checkbox_text)
        text.text = HtmlTextUtil.getStyledText(if (field.required) "${field.label}*" else field.label, null)
        text.setTextColor(colorScheme.question)
        // LinkMovementMethod lets links in the styled label be tapped.
        text.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        checkBox.buttonDrawable = MicroSelectionDrawableFactory.createDrawable(context, colorScheme, MicroTalsanoSelectionType.Checkbox)
        // String?.toBoolean is true only for "true" (case ignored), so a missing value starts
        // unchecked.
        checkBox.isChecked = values[field.id].toBoolean()
        // The checkbox's error line is a plain TextView added right below its row; errorFor fills
        // its text.
        val errorView = TextView(context).apply {
            setTextColor(context.getColor(R.color.talsano_micro_error))
            isVisible = false
        }
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            val value = if (isChecked) CHECKED else ""
            values[field.id] = value
            // Ticking hides the error; unticking does not show it again until the next validation.
            if (isChecked) errorView.isVisible = false
            onFieldInputChanged?.invoke(field.id, value)
        }
        container.addView(view)
        container.addView(errorView)
        return FieldView(field, errorView, null, checkBox)
    }

    private fun createInfoText(field: SurveyFormField): FieldView {
        val text = TextView(context).apply {
            this.text = HtmlTextUtil.getStyledText(field.label, null)
            setTextColor(colorScheme.question)
            textSize = INFO_TEXT_SIZE_SP
            movementMethod = android.text.method.LinkMovementMethod.getInstance()
        }
        // Info text spans the full width with a small top margin from the xs space dimension.
        container.addView(text, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = resources.getDimensionPixelSize(R.dimen.talsano_micro_space_xs)
        })
        // With no error view, input or checkbox, errorFor returns null and validation leaves this
        // row alone.
        return FieldView(field, null, null, null)
    }

    /**
     * Reads the form state saved under "SAVED_STATE": through the shared bundle helper on API 33
     * and up, through the untyped read before that, where a value of another type gives null.
     */
    private fun readSavedState(savedState: Bundle?): SavedState? = savedState?.let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MultipleSurveyBundles.readFormSavedState(it) as SavedState?
        } else {
            @Suppress("DEPRECATION")
            it.getParcelable("SAVED_STATE") as? SavedState
        }
    }

    private companion object {
        const val CONFIRMATION = "confirmation"
        const val SECURITY_INFO = "security_info"
        /**
         * Stored in values for a ticked box; toBoolean turns it back into a checked state.
         */
        const val CHECKED = "true"
        const val INFO_TEXT_SIZE_SP = 12f
    }
}
