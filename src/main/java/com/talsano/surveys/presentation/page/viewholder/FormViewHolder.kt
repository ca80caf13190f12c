/*
 * Links a form question view model and its content view: field edits flow to the model by field
 * id, and the model can ask the view to check its required fields through
 * onValidateFieldsRequested.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.form.FormQuestionViewModel
import com.talsano.surveys.presentation.form.micro.MicroSurveyPointFormContentView
import com.talsano.surveys.presentation.page.QuestionViewModel

internal class FormViewHolder(
    private val contentView: MicroSurveyPointFormContentView,
) : QuestionViewHolder(contentView) {
    private var boundViewModel: FormQuestionViewModel? = null

    private fun setupListeners(vm: FormQuestionViewModel) {
        contentView.setOnFieldInputChanged { fieldId, value ->
            vm.onFieldInputChanged(fieldId, value)
        }
        vm.onValidateFieldsRequested = { contentView.validateRequiredFieldsCorrect() }
    }

    override fun bind(viewModel: QuestionViewModel) {
        val vm = viewModel as FormQuestionViewModel
        boundViewModel = vm
        contentView.bindData(vm.bindingData, vm.toSavedState())
        setupListeners(vm)
    }

    /**
     * Clears both directions so neither the reused view nor the old model keeps calling the other.
     */
    override fun unbind() {
        contentView.setOnFieldInputChanged(null)
        boundViewModel?.onValidateFieldsRequested = null
        boundViewModel = null
    }
}
