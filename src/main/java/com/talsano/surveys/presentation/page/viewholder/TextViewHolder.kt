/*
 * Renders a free-text question that can request a follow-up. bind stores the model, fills the
 * view, and wires the answer callback plus the model's follow-up callback; unbind clears both. A
 * follow-up change shows progress or rebinds, then scrolls to the end.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.text.TextQuestionViewModel
import com.talsano.surveys.presentation.text.micro.MicroSurveyPointTextContentView

internal class TextViewHolder(
    private val contentView: MicroSurveyPointTextContentView
) : QuestionViewHolder(contentView) {

    /**
     * Kept so unbind can detach callbacks from the model it set them on; null when nothing is
     * bound.
     */
    private var boundViewModel: TextQuestionViewModel? = null

    override fun bind(viewModel: QuestionViewModel) {
        val viewModel = viewModel as TextQuestionViewModel
        boundViewModel = viewModel
        contentView.bindData(viewModel.bindingData, viewModel.toSavedState())
        // A follow-up already in flight when the holder binds still shows progress.
        if (viewModel.isRequestingFollowUp) {
            contentView.showProgressAnimation()
        }
        setupListeners(viewModel)
    }

    override fun unbind() {
        val viewModel = boundViewModel ?: return
        // Cleared so the model no longer holds a lambda that references this holder and its view.
        viewModel.onFollowUpStateChanged = null
        contentView.onAnswerChanged = null
        boundViewModel = null
    }

    private fun setupListeners(viewModel: TextQuestionViewModel) {
        contentView.onAnswerChanged = viewModel::onAnswerChanged
        viewModel.onFollowUpStateChanged = {
            renderFollowUpState(viewModel)
        }
    }

    private fun renderFollowUpState(viewModel: TextQuestionViewModel) {
        if (viewModel.isRequestingFollowUp) {
            contentView.showProgressAnimation()
        } else {
            contentView.bindData(viewModel.bindingData, viewModel.toSavedState())
        }

        // Wait until followup text could be rendered, then scroll the content to end.
        contentView.post {
            contentView.scrollToEnd()
        }
    }
}
