package com.talsano.surveys.entities.views

/** Checks one input value, e.g. a form field's text. */
fun interface InputValidator<T> {
    fun validate(input: T): InputValidationResult
}
