/*
 * Wraps the numerical view as a (String) -> Unit callback that hands each comment straight to
 * onCommentChanged.
 */
package com.talsano.surveys.presentation.numerical.micro

internal class NumericalCommentChangedFunction(
    private val view: MicroSurveyPointNumericalContentView,
) : (String) -> Unit {

    override fun invoke(comment: String) {
        view.onCommentChanged(comment)
    }
}
