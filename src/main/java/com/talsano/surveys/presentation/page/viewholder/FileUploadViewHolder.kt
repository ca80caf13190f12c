/*
 * Links a file upload question view model and its content view: add and remove clicks go to the
 * model, and whenever the model reports a content change the view is refreshed from the model's
 * current binding data.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.fileupload.FileUploadQuestionViewModel
import com.talsano.surveys.presentation.fileupload.micro.MicroSurveyPointFileUploadContentView
import com.talsano.surveys.presentation.page.QuestionViewModel

internal class FileUploadViewHolder(
    private val contentView: MicroSurveyPointFileUploadContentView,
) : QuestionViewHolder(contentView) {
    private var boundViewModel: FileUploadQuestionViewModel? = null

    private fun setupListeners(vm: FileUploadQuestionViewModel) {
        contentView.onAddFileClicked = { vm.onAddFileRequested() }
        contentView.onRemoveFileClicked = { uuid -> vm.onFileRemoved(uuid) }
        // Reads vm.bindingData when the callback fires, not at bind time, so each refresh reflects
        // the model's latest state.
        vm.onContentChanged = { contentView.updateContent(vm.bindingData) }
    }

    override fun bind(viewModel: QuestionViewModel) {
        val vm = viewModel as FileUploadQuestionViewModel
        boundViewModel = vm
        contentView.bindData(vm.bindingData)
        setupListeners(vm)
    }

    override fun unbind() {
        boundViewModel?.onContentChanged = null
        contentView.onAddFileClicked = null
        contentView.onRemoveFileClicked = null
        boundViewModel = null
    }
}
