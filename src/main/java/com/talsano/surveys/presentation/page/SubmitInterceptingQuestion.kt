/*
 * Question contract: interceptSubmit returns a Boolean, onSubmitRequested holds a nullable
 * callback, and onAttachedToPage does nothing by default.
 */
package com.talsano.surveys.presentation.page

internal interface SubmitInterceptingQuestion {

    var onSubmitRequested: (() -> Unit)?

    fun onAttachedToPage() {}

    fun interceptSubmit(): Boolean
}
