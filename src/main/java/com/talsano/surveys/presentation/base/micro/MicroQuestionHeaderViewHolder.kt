/*
 * Wraps one MicroQuestionHeader view. Dependencies and the colour scheme are injected once, when
 * the holder is created. Each later bind only passes new header data, so the injection is not
 * repeated when the holder is recycled.
 */
package com.talsano.surveys.presentation.base.micro

import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

class MicroQuestionHeaderViewHolder(
    private val headerView: MicroQuestionHeader,
    viewDependencies: ViewDependencies,
    colorScheme: ColorScheme
) : RecyclerView.ViewHolder(headerView) {

    init {
        headerView.inject(viewDependencies, colorScheme)
    }

    fun bind(data: QuestionHeaderBindingData) {
        headerView.bindData(data)
    }
}
