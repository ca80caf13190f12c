/*
 * A function object that writes each new comment text into its answer item, then fires the
 * callback.
 */
package com.talsano.surveys.presentation.question.multiple.micro

internal class CommentChangeListener(
    private val answerItem: MicroQuestionMultipleAnswerItem,
    private val onCommentChanged: () -> Unit,
) : (String) -> Unit {

    override fun invoke(comment: String) {
        answerItem.comment = comment
        onCommentChanged()
    }
}
