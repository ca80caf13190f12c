/*
 * Checks initial text by delegating to the not-blank text validator, rejecting whitespace-only
 * input.
 */
package com.talsano.surveys.utils

internal object ContactFormValidatorInitialTextNotBlank : (String) -> Boolean by ContactFormValidatorTextNotBlank
