package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.matrix.MatrixQuestionViewModel
import com.talsano.surveys.presentation.matrix.micro.MicroSurveyPointMatrixContentView
import com.talsano.surveys.presentation.page.QuestionViewModel

internal class MatrixViewHolder(
    private val contentView: MicroSurveyPointMatrixContentView,
) : QuestionViewHolder(contentView) {
    /**
     * No view model reference is held here, so the default no-op unbind has nothing to clear.
     */
    private fun setupListeners(vm: MatrixQuestionViewModel) {
        contentView.setOnColumnSelected { rowId, columnId -> vm.onColumnSelected(rowId, columnId) }
        contentView.setOnCommentChanged { rowId, columnId, comment -> vm.onCommentChanged(rowId, columnId, comment) }
        contentView.setOnExpandedChanged { rowId, expanded -> vm.onExpandedChanged(rowId, expanded) }
    }

    override fun bind(viewModel: QuestionViewModel) {
        // Throws ClassCastException for any view model other than MatrixQuestionViewModel.
        val vm = viewModel as MatrixQuestionViewModel
        contentView.bindData(vm.bindingData, vm.toSavedState())
        setupListeners(vm)
    }
}
