/*
 * Builds a contact form for one survey point, turning each field into a checkbox, a disclaimer or
 * a labeled text input inside a vertical container, in field order. Values typed earlier are
 * restored from the view model's saved point state when data is bound, and they are written back
 * on every stop. Answers and validation pair each field with the child at the same index, so the
 * views must be added one per field in that order. Text edits recompute the validity reported to
 * the content listener, and applyColorScheme must run before bindData because the created views
 * read the lateinit colorScheme.
 */
package com.talsano.surveys.presentation.form.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoTextInputStyle
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.form.SurveyFormField
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.views.AnswerableView
import com.talsano.surveys.entities.views.InitialValidationView
import com.talsano.surveys.entities.views.ValidationView
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.form.FormFragment
import com.talsano.surveys.utils.ContactFormValidator
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument
import com.talsano.surveys.widgets.MicroTalsanoCheckboxInput
import com.talsano.surveys.widgets.MicroTalsanoDisclaimerView
import com.talsano.surveys.widgets.MicroTalsanoTextInput
import java.util.HashMap

internal class MicroFormFragment : FormFragment<MicroColorScheme>() {

    /**
     * Read lazily from the arguments that Factory.newInstance stores under SURVEY_POINT.
     */
    private val formPoint: SurveyFormSurveyPoint by lazy {
        requireSurveyPointArgument(SURVEY_POINT)
    }

    private lateinit var formContainer: LinearLayout

    private lateinit var colorScheme: MicroColorScheme



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_micro_form, container, false)

    override fun bindData() {
        // The saved state is the HashMap of field id to text written by saveUiState. A missing
        // bundle, or a value that is not a map, yields an empty map, so every input starts blank.
        val savedInputs: Map<Long, String> = surveyViewModel.restorePointState(formPoint.id)
            ?.getSerializable(SAVED_INPUTS) as? Map<Long, String> ?: emptyMap()

        generateForm(savedInputs)
        // This runs after the form is built so that the first reported validity covers the
        // restored values.
        updateValidationState()
    }

    override fun onStop() {
        super.onStop()
        // Saving on each stop keeps typed values when the user leaves this point and comes back.
        saveUiState()
    }

    /**
     * Find input views
     */
    override fun findViews(view: View) {
        formContainer = view.findViewById(R.id.fragment_micro_form_forms)
    }

    private fun generateForm(savedInputs: Map<Long, String>) {
        // A null field list adds no views.
        formPoint.getAllFields()?.forEach { formField ->
            generateFormField(formField, savedInputs)
        }
    }

    private fun generateFormField(formField: SurveyFormField, savedInputs: Map<Long, String>) {
        // "confirmation" and "security_info" get dedicated views. Every other type becomes a text
        // input prefilled with the saved value for its field id, or with nothing.
        when (formField.fieldType) {
            "confirmation" -> createCheckboxInput(formField)?.let { formContainer.addView(it) }
            "security_info" -> createDisclaimerView(formField)?.let { formContainer.addView(it) }
            else -> {
                val textInput = createTextInput(formField, savedInputs[formField.id] ?: "")
                val params = createTextInputParams()
                textInput?.let { formContainer.addView(it, params) }
            }
        }
    }

    private fun createDisclaimerView(formField: SurveyFormField): MicroTalsanoDisclaimerView? =
        context?.let {
            MicroTalsanoDisclaimerView(it).also { view ->
                view.applyColorScheme(colorScheme)
                view.setDisclaimerLabel(formField.label)
            }
        }

    private fun createCheckboxInput(formField: SurveyFormField): MicroTalsanoCheckboxInput? =
        context?.let {
            MicroTalsanoCheckboxInput(it).also { input ->
                input.setInputLabel(formField.label)
                input.applyColorScheme(colorScheme)
                // The checkbox gets its validator whether or not the field is required.
                input.bindValidation(
                    errorMessage = ContactFormValidator.getErrorMessageForFormField(it, formField.getFieldType()),
                    validator = ContactFormValidator.getValidatorForCheckboxFormField(formField.getFieldType()),
                )
            }
        }

    private fun createTextInput(formField: SurveyFormField, initialValue: String): MicroTalsanoTextInput? =
        context?.let {
            MicroTalsanoTextInput(it).also { input ->
                input.setAutoSaveEnabled(false)
                input.setInputStyle(MicroTalsanoTextInputStyle.FORM)
                input.setInputType(getInputType(formField.fieldType))
                input.applyColorScheme(colorScheme)
                // Every text change reruns updateValidationState.
                input.bindTextInput(initialValue) { updateValidationState() }
                // A required field's label gets an asterisk, so "Email" becomes "Email*".
                input.setInputLabel("${formField.label}${if (formField.required) "*" else ""}")
                // Only required fields have validators bound here.
                if (formField.required) {
                    input.bindValidation(
                        errorMessage = ContactFormValidator.getErrorMessageForFormField(it, formField.getFieldType()),
                        validator = ContactFormValidator.getValidatorForTextFormField(formField.getFieldType()),
                    )
                    // This lighter check feeds the listener state in updateValidationState, while
                    // the validator above, with its error message, is used by validateAnswer.
                    input.bindInitialValidation(
                        validator = ContactFormValidator.getInitialValidatorForTextFormField(formField.getFieldType()),
                    )
                }
            }
        }

    private fun createTextInputParams(): ViewGroup.LayoutParams =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            // The bottom margin spaces consecutive text inputs apart.
            bottomMargin = resources.getDimensionPixelSize(R.dimen.talsano_micro_space_xs)
        }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        // The scheme is stored because the views are created later, in bindData, and each one
        // reads it then.
        this.colorScheme = colorScheme
    }

    override fun getAnswer(): List<SurveyAnswer> {
        val inputs = mutableListOf<SurveyAnswer>()

        // Children that are not AnswerableView are skipped, and so is any field with no child at
        // its index, because getChildAt returns null there.
        formPoint.getAllFields().forEachIndexed { index, formField ->
            val view = formContainer.getChildAt(index)

            if (view is AnswerableView) {
                inputs.add(
                    SurveyAnswer().apply {
                        answerType = formField.getFieldType()
                        content = view.getAnswer()
                        answerId = formField.id
                    },
                )
            }
        }

        return inputs
    }

    private fun saveUiState() {
        val pointData = Bundle().apply {
            // Maps each answer's field id to its content, with null content stored as an empty
            // string; if ids repeat, the later answer wins. The HashMap copy gives putSerializable
            // a Serializable value.
            putSerializable(SAVED_INPUTS, HashMap(getAnswer().associate { it.answerId to (it.content ?: "") }))
        }
        surveyViewModel.savePointState(formPoint.id, pointData)
    }

    /**
     * Content Listener callback to handle inputs validation state
     */
    private fun updateValidationState() {
        // Indexes that have no child are dropped.
        val views = formPoint.getAllFields().mapIndexedNotNull {
                index, _ -> formContainer.getChildAt(index)
        }

        val validationViews = views.filterIsInstance(InitialValidationView::class.java)

        var isValid = true
        // The form is valid only if every InitialValidationView passes; for example, two required
        // inputs with one failing give false.
        validationViews.forEach { if (!it.isInitiallyValid()) isValid = false }
        contentListener.notifyContentValidationStateUpdate(QuestionValidationState(isValid = isValid, isSkipped = false))
    }

    /**
     * Runs the full ValidationView check, the one bound together with an error message, rather
     * than the initial check.
     */
    override fun validateAnswer(): Boolean {
        val views = formPoint.getAllFields().mapIndexedNotNull {
            index, _ -> formContainer.getChildAt(index)
        }

        // Every view is validated, not only those up to the first invalid one.
        var isValid = true
        views.filterIsInstance(ValidationView::class.java).forEach { if (!it.validate()) isValid = false }
        return isValid
    }

    companion object {
        /**
         * Argument key for the parcelled form point.
         */
        private const val SURVEY_POINT = "SURVEY_POINT"
        /**
         * Key for the field-id-to-text map inside the saved point state.
         */
        private const val SAVED_INPUTS = "SAVED_INPUTS"
    }

    internal object Factory {

        /**
         * Creates a [MicroFormFragment] showing [formPoint]
         *
         * @param formPoint - form survey point to build
         */
        @JvmStatic
        fun newInstance(formPoint: SurveyFormSurveyPoint): MicroFormFragment =
            MicroFormFragment().apply {
                // The point travels as a Parcelable argument, which formPoint reads back lazily.
                this.arguments = Bundle().apply {
                    putParcelable(SURVEY_POINT, formPoint)
                }
            }
    }
}
