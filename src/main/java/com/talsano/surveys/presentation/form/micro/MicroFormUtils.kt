/*
 * Maps a form field's type string to the input type flags and autofill hint for its text box.
 * Matching is exact and case-sensitive. An unknown type gets plain text input and no hint.
 */
package com.talsano.surveys.presentation.form.micro

import android.annotation.SuppressLint
import android.text.InputType
import android.view.View

internal object MicroFormUtils {

    /**
     * For example, "email" gives TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS, which
     * selects an email keyboard; address types fall to plain text.
     */
    fun getInputType(fieldType: String): Int {
        return when (fieldType) {
            "first_name" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            "last_name" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "phone" -> InputType.TYPE_CLASS_PHONE
            "website" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * InlinedApi is suppressed because View.AUTOFILL_HINT_EMAIL_ADDRESS comes from a newer API
     * level. The other hints are string literals. Null means the field sets no autofill hint.
     */
    @SuppressLint("InlinedApi")
    fun getAutofillHint(fieldType: String): String? {
        return when (fieldType) {
            "first_name" -> "personGivenName"
            "last_name" -> "personFamilyName"
            "email" -> View.AUTOFILL_HINT_EMAIL_ADDRESS
            "phone" -> "phoneNumber"
            "address_one" -> "streetAddress"
            "address_two" -> "extendedAddress"
            "city" -> "addressLocality"
            "state" -> "addressRegion"
            "country" -> "addressCountry"
            "zip" -> "postalCode"
            else -> null
        }
    }
}
