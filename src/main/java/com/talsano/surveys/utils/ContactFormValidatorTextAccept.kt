/*
 * Text validator that accepts every input, including empty strings.
 */
package com.talsano.surveys.utils

internal object ContactFormValidatorTextAccept : (String) -> Boolean {
    override fun invoke(answer: String): Boolean = true
}
