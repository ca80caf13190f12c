/*
 * Text validator that rejects empty and whitespace-only answers.
 */
package com.talsano.surveys.utils

internal object ContactFormValidatorTextNotBlank : (String) -> Boolean {
    override fun invoke(answer: String): Boolean {
        return answer.isNotBlank()
    }
}
