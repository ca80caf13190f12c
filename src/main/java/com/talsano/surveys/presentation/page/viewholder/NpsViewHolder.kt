/*
 * Binds an NPS question view model to its content view, filling it from binding data and saved
 * state, then forwarding the chosen option and comment text to the model.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.nps.NpsQuestionViewModel
import com.talsano.surveys.presentation.nps.micro.MicroSurveyPointNpsContentView
import com.talsano.surveys.presentation.page.QuestionViewModel

internal class NpsViewHolder(
    private val contentView: MicroSurveyPointNpsContentView,
) : QuestionViewHolder(contentView) {
    private fun setupListeners(vm: NpsQuestionViewModel) {
        contentView.onAnswerSelected = { option -> vm.onAnswerSelected(option) }
        contentView.onCommentChanged = { text -> vm.onCommentChanged(text) }
    }

    override fun bind(viewModel: QuestionViewModel) {
        // Any model that is not an NpsQuestionViewModel makes this cast throw ClassCastException.
        val vm = viewModel as NpsQuestionViewModel
        contentView.bindData(vm.bindingData, vm.toSavedState())
        setupListeners(vm)
    }
}
