/*
 * Binds a rating question view model to the numerical content view, filling it from binding data
 * and saved state and forwarding answer and comment events; it uses the same view model type as
 * the CSAT holder.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.rating.RatingQuestionViewModel
import com.talsano.surveys.presentation.rating.micro.MicroSurveyPointNumericalContentView

internal class NumericalViewHolder(
    private val contentView: MicroSurveyPointNumericalContentView,
) : QuestionViewHolder(contentView) {
    private fun setupListeners(vm: RatingQuestionViewModel) {
        contentView.onAnswerSelected = { answerId -> vm.onAnswerSelected(answerId) }
        contentView.onCommentChanged = { text -> vm.onCommentChanged(text) }
    }

    override fun bind(viewModel: QuestionViewModel) {
        val vm = viewModel as RatingQuestionViewModel
        contentView.bindData(vm.bindingData, vm.toSavedState())
        setupListeners(vm)
    }
}
