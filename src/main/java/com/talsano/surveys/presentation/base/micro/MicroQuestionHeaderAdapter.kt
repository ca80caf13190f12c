/*
 * Shows one question header as a list item. The adapter always reports one item and builds its
 * holder from the inflated header layout. Every bind passes the same data that was given at
 * construction.
 */
package com.talsano.surveys.presentation.base.micro

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

class MicroQuestionHeaderAdapter(
    private val bindingData: QuestionHeaderBindingData,
    private val viewDependencies: ViewDependencies,
    private val colorScheme: ColorScheme
) : RecyclerView.Adapter<MicroQuestionHeaderViewHolder>() {

    companion object {
        const val ITEM_COUNT = 1
    }

    override fun getItemCount(): Int = ITEM_COUNT

    override fun onBindViewHolder(holder: MicroQuestionHeaderViewHolder, position: Int) {
        // The position is not used because there is only one item.
        holder.bind(bindingData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MicroQuestionHeaderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The layout's root view must be a MicroQuestionHeader, or the cast below throws
        // ClassCastException. The view is not attached to the parent here because RecyclerView
        // adds it itself.
        val view = inflater.inflate(R.layout.item_micro_question_header, parent, false)
        return MicroQuestionHeaderViewHolder(view as MicroQuestionHeader, viewDependencies, colorScheme)
    }
}
