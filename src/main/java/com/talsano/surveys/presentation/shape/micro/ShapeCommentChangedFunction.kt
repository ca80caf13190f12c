/*
 * Wraps the shape view as a (String) -> Unit callback that hands each comment to onCommentChanged.
 */
package com.talsano.surveys.presentation.shape.micro

internal class ShapeCommentChangedFunction(
    private val view: MicroSurveyPointShapeContentView,
) : (String) -> Unit {

    override fun invoke(comment: String) {
        view.onCommentChanged(comment)
    }
}
