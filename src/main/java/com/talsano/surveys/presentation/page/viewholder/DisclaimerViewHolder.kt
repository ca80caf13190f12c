/*
 * Fills a disclaimer view from a page item: the settings go in the binding data, and the accepted
 * flag goes into a bundle as the checkbox's checked state.
 */
package com.talsano.surveys.presentation.page.viewholder

import androidx.recyclerview.widget.RecyclerView
import androidx.core.os.bundleOf
import com.talsano.surveys.presentation.page.PageItem
import com.talsano.surveys.presentation.widget.MicroDisclaimerView

internal class DisclaimerViewHolder(
    private val disclaimerView: MicroDisclaimerView,
) : RecyclerView.ViewHolder(disclaimerView) {
    fun bind(item: PageItem.Disclaimer) {
        disclaimerView.bindData(
            MicroDisclaimerView.BindingData(item.settings),
            bundleOf("IS_DISCLAIMER_CHECKBOX_CHECKED" to item.accepted),
        )
    }
}
