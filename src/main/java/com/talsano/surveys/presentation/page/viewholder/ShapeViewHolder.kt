/*
 * Renders a rating question in its shape content view, pushing the model's binding data and saved
 * state into the view, then routing the view's answer and comment callbacks back to the model.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.rating.RatingQuestionViewModel
import com.talsano.surveys.presentation.rating.micro.MicroSurveyPointShapeContentView

internal class ShapeViewHolder(
    private val contentView: MicroSurveyPointShapeContentView
) : QuestionViewHolder(contentView) {

    override fun bind(viewModel: QuestionViewModel) {
        // Throws ClassCastException if any other question model is passed.
        val viewModel = viewModel as RatingQuestionViewModel
        contentView.bindData(viewModel.bindingData, viewModel.toSavedState())
        setupListeners(viewModel)
    }

    private fun setupListeners(viewModel: RatingQuestionViewModel) {
        contentView.onAnswerSelected = viewModel::onAnswerSelected
        contentView.onCommentChanged = viewModel::onCommentChanged
    }
}
