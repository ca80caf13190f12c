/*
 * Binds a multiple choice question view model to its content view, with the model deciding the
 * selection: after each toggle the view is resynced from the model's selected ids and selection
 * limit error.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.multiple.MultipleChoiceQuestionViewModel
import com.talsano.surveys.presentation.multiple.micro.MicroSurveyPointMultipleContentView
import com.talsano.surveys.presentation.page.QuestionViewModel

internal class MultipleViewHolder(
    private val contentView: MicroSurveyPointMultipleContentView,
) : QuestionViewHolder(contentView) {
    private fun setupListeners(vm: MultipleChoiceQuestionViewModel) {
        contentView.onAnswerToggled = { answerId ->
            vm.onAnswerToggled(answerId)
            contentView.syncSelection(vm.selectedAnswerIds)
            contentView.setSelectionLimitError(vm.selectionLimitError)
        }
        contentView.onCommentChanged = { id, comment -> vm.onCommentChanged(id, comment) }
    }

    override fun bind(viewModel: QuestionViewModel) {
        val vm = viewModel as MultipleChoiceQuestionViewModel
        contentView.bindData(vm.bindingData, vm.toSavedState())
        // The limit error is set here as well so a rebound row shows the error state the model
        // already holds.
        contentView.setSelectionLimitError(vm.selectionLimitError)
        setupListeners(vm)
    }
}
