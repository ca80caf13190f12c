/*
 * Shared base for form content fragments that turns a form field's type string into an Android
 * InputType value for its text input.
 */
package com.talsano.surveys.presentation.form

import android.text.InputType
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

internal abstract class FormFragment<T : ColorScheme> : ContentFragment<T>() {

    /**
     * Any type not listed falls back to plain text, and both name types map to the
     * capitalize-words flag.
     */
    protected fun getInputType(fieldType: String): Int {
        return when(fieldType) {
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "phone" -> InputType.TYPE_CLASS_PHONE
            "website" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            "first_name" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            "last_name" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            else -> InputType.TYPE_CLASS_TEXT
        }
    }


}
