/*
 * Order matters here: the comment is written to the item before onCommentChanged runs, so whatever
 * it triggers, such as validation, reads the new text.
 */
package com.talsano.surveys.presentation.question.single.micro

// Stores the typed comment on the answer item and notifies the listener.
internal class MicroQuestionSingleCommentChangedCallback(
    private val answerItem: MicroQuestionSingleAnswerItem,
    private val onCommentChanged: () -> Unit
) : (String) -> Unit {
    override fun invoke(comment: String) {
        answerItem.comment = comment
        onCommentChanged()
    }
}
