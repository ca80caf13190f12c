/*
 * Binds a rating question view model to the CSAT content view, filling it from binding data and
 * saved state and then routing answer and comment events back to the model.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.rating.RatingQuestionViewModel
import com.talsano.surveys.presentation.rating.micro.MicroSurveyPointCsatContentView

internal class CsatViewHolder(
    private val contentView: MicroSurveyPointCsatContentView,
) : QuestionViewHolder(contentView) {
    private fun setupListeners(vm: RatingQuestionViewModel) {
        contentView.onAnswerSelected = { answerId -> vm.onAnswerSelected(answerId) }
        contentView.onCommentChanged = { text -> vm.onCommentChanged(text) }
    }

    /**
     * With no unbind override, these listeners stay attached until the next bind replaces them.
     */
    override fun bind(viewModel: QuestionViewModel) {
        val vm = viewModel as RatingQuestionViewModel
        contentView.bindData(vm.bindingData, vm.toSavedState())
        setupListeners(vm)
    }
}
