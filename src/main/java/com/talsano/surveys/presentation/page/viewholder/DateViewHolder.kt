/*
 * Links a date question view model and its content view both ways: clicks and comments go to the
 * model, and the model pushes picked dates back.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.date.DateQuestionViewModel
import com.talsano.surveys.presentation.date.micro.MicroSurveyPointDateContentView
import com.talsano.surveys.presentation.page.QuestionViewModel

internal class DateViewHolder(
    private val contentView: MicroSurveyPointDateContentView,
) : QuestionViewHolder(contentView) {
    /**
     * Kept so unbind can reach the model whose callback points at this view.
     */
    private var boundViewModel: DateQuestionViewModel? = null

    private fun setupListeners(vm: DateQuestionViewModel) {
        contentView.onSelectDateClick = { vm.onSelectDate() }
        contentView.onCommentChanged = { text -> vm.onCommentChanged(text) }
        // The model calls into this view here; unbind clears it so a recycled holder is not
        // updated by its former model.
        vm.onSelectedDateChanged = { date ->
            contentView.updateSelectedDate(date)
        }
    }

    override fun bind(viewModel: QuestionViewModel) {
        val vm = viewModel as DateQuestionViewModel
        boundViewModel = vm
        contentView.bindData(vm.getBindingData(), vm.toSavedState())
        setupListeners(vm)
    }

    override fun unbind() {
        boundViewModel?.onSelectedDateChanged = null
        contentView.onSelectDateClick = null
        contentView.onCommentChanged = null
        boundViewModel = null
    }
}
