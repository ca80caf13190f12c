/*
 * Rejects input that is empty or only whitespace with a localized empty-field message; other input
 * passes, and EmailValidator runs this check first.
 */
package com.talsano.surveys.utils

import android.content.Context

import com.talsano.surveys.R
import com.talsano.surveys.entities.views.InputValidationResult
import com.talsano.surveys.entities.views.InputValidator

class IsFilledInValidator(private val context: Context) : InputValidator<String> {
    override fun validate(input: String): InputValidationResult {
        return if (input.isNotBlank()) {
            InputValidationResult(true)
        } else InputValidationResult(false, context.getString(R.string.talsano_micro_error_empty_field))
    }
}
