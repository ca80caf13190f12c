/*
 * Checkbox validator that passes exactly when the box is checked.
 */
package com.talsano.surveys.utils

internal object ContactFormValidatorCheckboxEcho : (Boolean) -> Boolean {
    override fun invoke(answer: Boolean): Boolean = answer
}
