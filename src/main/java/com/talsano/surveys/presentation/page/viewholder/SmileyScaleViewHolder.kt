/*
 * Renders a smiley-scale question: the cast model supplies binding data and saved state to the
 * view, and the view's answer and comment callbacks are wired to the model.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.smileyscale.SmileyScaleQuestionViewModel
import com.talsano.surveys.presentation.smileyscale.micro.MicroSurveyPointSmileyScaleContentView

internal class SmileyScaleViewHolder(
    private val contentView: MicroSurveyPointSmileyScaleContentView
) : QuestionViewHolder(contentView) {

    /**
     * Overridden to true, marking that this holder's content view supplies its own horizontal
     * padding.
     */
    override val providesOwnHorizontalPadding: Boolean = true

    override fun bind(viewModel: QuestionViewModel) {
        val viewModel = viewModel as SmileyScaleQuestionViewModel
        contentView.bindData(viewModel.getBindingData(), viewModel.toSavedState())
        setupListeners(viewModel)
    }

    private fun setupListeners(viewModel: SmileyScaleQuestionViewModel) {
        contentView.onAnswerSelected = viewModel::onAnswerSelected
        contentView.onCommentChanged = viewModel::onCommentChanged
    }
}
