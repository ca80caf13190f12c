/*
 * Holds contact-form validation rules keyed by field type string. One check tells whether a form
 * point has any required input field. The others return an error message, or a predicate that
 * callers pick once per field and apply to each new text or checkbox value.
 */
package com.talsano.surveys.utils

import android.content.Context
import android.util.Patterns
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint

internal object ContactFormValidator {
    /**
     * Required security_info and confirmation fields do not count; a null field list gives false.
     */
    fun doesSurveyFormPointContainRequiredFormField(formFields: SurveyFormSurveyPoint): Boolean {
        return formFields.allFields?.any { formField ->
            val isIncorrectFieldType = formField.fieldType == "security_info" ||
                formField.fieldType == "confirmation"

            formField.required && !isIncorrectFieldType
        } ?: false
    }

    /**
     * Yields an empty string when the type has no message or the context is null.
     */
    fun getErrorMessageForFormField(context: Context?, formFieldType: String): String {
        return when (formFieldType) {
            "email" -> context?.getString(R.string.talsano_micro_error_invalid_email)
            "confirmation" -> context?.getString(R.string.talsano_micro_error_invalid_confirmation_state)
            else -> null
        } ?: ""
    }


    fun getValidatorForTextFormField(formFieldType: String): (text: String) -> Boolean {
        return when (formFieldType) {
            "security_info", "confirmation" -> { text -> true }
            "email" -> { text -> text.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(text).matches() }
            else -> { text -> text.isNotBlank() }
        }
    }

    /**
     * Unlike the full validator, an email field only needs non-blank text here.
     */
    fun getInitialValidatorForTextFormField(formFieldType: String): (text: String) -> Boolean {
        return when (formFieldType) {
            "security_info", "confirmation" -> { text -> true }
            else -> { text -> text.isNotBlank() }
        }
    }

    /**
     * Only a confirmation field needs a checked box; unchecked gives false, and every other type
     * passes.
     */
    fun getValidatorForCheckboxFormField(formFieldType: String): (text: Boolean) -> Boolean {
        return when (formFieldType) {
            "confirmation" -> { text -> text }
            else -> { text -> true }
        }
    }
}
