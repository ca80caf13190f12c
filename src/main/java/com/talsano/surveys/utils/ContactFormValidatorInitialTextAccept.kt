/*
 * Accepts any initial text by delegating to the always-true text validator.
 */
package com.talsano.surveys.utils

internal object ContactFormValidatorInitialTextAccept : (String) -> Boolean by ContactFormValidatorTextAccept
