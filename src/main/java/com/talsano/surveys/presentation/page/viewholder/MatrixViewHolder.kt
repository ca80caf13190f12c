/*
 * Binds a matrix question view model to its content view and forwards column picks, per-cell
 * comments and row expand or collapse events to the model, each keyed by row id and, where given,
 * column id.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.matrix.MatrixQuestionViewModel
import com.talsano.surveys.presentation.matrix.micro.MicroSurveyPointMatrixContentView
import com.talsano.surveys.presentation.page.QuestionViewModel

internal class MatrixViewHolder(
    private val contentView: MicroSurveyPointMatrixContentView,
) : QuestionViewHolder(contentView) {
    private fun setupListeners(vm: MatrixQuestionViewModel) {
        contentView.onColumnSelected = { rowId, columnId -> vm.onColumnSelected(rowId, columnId) }
        contentView.onCommentChanged = { rowId, columnId, comment -> vm.onCommentChanged(rowId, columnId, comment) }
        contentView.onExpandedChanged = { rowId, expanded -> vm.onExpandedChanged(rowId, expanded) }
    }

    /**
     * With no unbind override, the view's listeners keep pointing at this model until the next
     * bind.
     */
    override fun bind(viewModel: QuestionViewModel) {
        val vm = viewModel as MatrixQuestionViewModel
        contentView.bindData(vm.bindingData, vm.toSavedState())
        setupListeners(vm)
    }
}
