/*
 * Shows a call-to-action question by filling its content view from the view model's binding data;
 * no listeners are attached and no saved state is passed.
 */
package com.talsano.surveys.presentation.page.viewholder

import com.talsano.surveys.presentation.cta.CtaQuestionViewModel
import com.talsano.surveys.presentation.cta.micro.MicroSurveyPointCtaContentView
import com.talsano.surveys.presentation.page.QuestionViewModel

internal class CtaViewHolder(
    private val contentView: MicroSurveyPointCtaContentView,
) : QuestionViewHolder(contentView) {
    override fun bind(viewModel: QuestionViewModel) {
        val vm = viewModel as CtaQuestionViewModel
        contentView.bindData(vm.getBindingData())
    }
}
