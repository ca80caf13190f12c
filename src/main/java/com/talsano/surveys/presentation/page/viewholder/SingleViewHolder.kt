/*
 * Renders a single-choice question: the model's binding data and saved state fill the view, and
 * the view's answer and comment callbacks point at the model's handlers.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.single.SingleChoiceQuestionViewModel
import com.talsano.surveys.presentation.single.micro.MicroSurveyPointSingleContentView

internal class SingleViewHolder(
    private val contentView: MicroSurveyPointSingleContentView
) : QuestionViewHolder(contentView) {

    override fun bind(viewModel: QuestionViewModel) {
        val viewModel = viewModel as SingleChoiceQuestionViewModel
        contentView.bindData(viewModel.getBindingData(), viewModel.toSavedState())
        setupListeners(viewModel)
    }

    private fun setupListeners(viewModel: SingleChoiceQuestionViewModel) {
        // Callbacks are replaced on every bind, so a recycled holder stops reporting to the model
        // it showed before.
        contentView.onAnswerSelected = viewModel::onAnswerSelected
        contentView.onCommentChanged = viewModel::onCommentChanged
    }
}
