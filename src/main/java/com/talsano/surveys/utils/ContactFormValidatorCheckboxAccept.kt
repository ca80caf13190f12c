/*
 * Checkbox validator that passes whether the box is checked or not.
 */
package com.talsano.surveys.utils

internal object ContactFormValidatorCheckboxAccept : (Boolean) -> Boolean {
    override fun invoke(answer: Boolean): Boolean = true
}
