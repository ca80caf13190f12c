/*
 * Shows the submit control for a page: the submit item's config and validation state are combined
 * into one view state, which is then set on the view.
 */
package com.talsano.surveys.presentation.page.viewholder

import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.presentation.page.PageItem
import com.talsano.surveys.presentation.widget.MicroSubmitView
import com.talsano.surveys.presentation.widget.SubmitViewState
import com.talsano.surveys.presentation.widget.create

internal class SubmitViewHolder(
    private val submitView: MicroSubmitView
) : RecyclerView.ViewHolder(submitView) {

    fun bind(item: PageItem.Submit) {
        val state = SubmitViewState.create(item.config, item.validationState)
        submitView.setState(state)
    }
}
