/*
 * Validates an email field by first requiring non-blank input and then requiring the whole string
 * to match Android's email address pattern; each failure carries a localized message.
 */
package com.talsano.surveys.utils

import android.content.Context
import android.util.Patterns

import com.talsano.surveys.R
import com.talsano.surveys.entities.views.InputValidationResult
import com.talsano.surveys.entities.views.InputValidator

class EmailValidator(private val context: Context) : InputValidator<String> {

    private val isFilledInValidator = IsFilledInValidator(context)

    override fun validate(input: String): InputValidationResult {
        val filledInResult = isFilledInValidator.validate(input)
        // Blank input returns the empty-field failure unchanged, not the invalid-email message.
        if (!filledInResult.isSuccess) {
            return filledInResult
        }
        return if (Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
            InputValidationResult(true)
        } else {
            InputValidationResult(false, context.getString(R.string.talsano_micro_error_invalid_email))
        }
    }
}
