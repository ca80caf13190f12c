/*
 * Text validator that passes only non-blank input matching the Android email address pattern.
 */
package com.talsano.surveys.utils

import android.util.Patterns

internal object ContactFormValidatorTextEmail : (String) -> Boolean {
    override fun invoke(answer: String): Boolean {
        return answer.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(answer).matches()
    }
}
