package com.talsano.surveys.presentation.page.viewholder

import androidx.recyclerview.widget.RecyclerView
import bundle.BundleFactory
import com.talsano.surveys.presentation.page.PageItem
import com.talsano.surveys.presentation.widget.MicroDisclaimerView

/**
 * Extends RecyclerView.ViewHolder directly, so it is not a QuestionViewHolder and has no unbind
 * step.
 */
internal class DisclaimerViewHolder(
    private val disclaimerView: MicroDisclaimerView,
) : RecyclerView.ViewHolder(disclaimerView) {
    fun bind(item: PageItem.Disclaimer) {
        disclaimerView.bindData(
            MicroDisclaimerView.BindingData(item.settings),
            BundleFactory.create("IS_DISCLAIMER_CHECKBOX_CHECKED" to item.accepted),
        )
    }
}
