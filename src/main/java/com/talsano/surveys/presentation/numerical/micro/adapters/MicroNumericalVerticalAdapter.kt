/*
 * Shows each answer as a vertical row whose visible label includes the scale-end text for the
 * first and last items. Font and text colour are set once per holder. The highlight and click
 * handler are rebound on every bind, driven by the adapter's shared selectedAnswer. A click
 * updates the selection before passing the item on.
 */
package com.talsano.surveys.presentation.numerical.micro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory

internal class MicroNumericalVerticalAdapter(
    items: List<QuestionPointAnswer>,
    viewDependencies: ViewDependencies,
    colorScheme: ColorScheme,
    private val pointSettings: SurveyPointNumericalSettings
) : MicroNumericalBaseAdapter<MicroNumericalVerticalAdapter.VerticalVH>(items, viewDependencies, colorScheme) {

    override fun onBindViewHolder(holder: VerticalVH, position: Int) {
        holder.onBind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_micro_numerical_vertical, parent, false)
        return VerticalVH(view, colorScheme)
    }

    inner class VerticalVH(
        view: View,
        colorScheme: ColorScheme
    ) : RecyclerView.ViewHolder(view) {

        private val labelTextView: TextView = view.findViewById(R.id.item_micro_numerical_vertical_label)

        init {
            labelTextView.typeface = viewDependencies.fontProvider.provideFont(itemView.context, FontType.REGULAR)
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: QuestionPointAnswer, onItemClick: MicroNumericalBaseAdapter.Listener?) {
            // Equality with selectedAnswer picks the highlighted background. Recycled rows are
            // recomputed here, so stale highlights do not carry over.
            val isSelected = selectedAnswer == item
            itemView.isSelected = isSelected

            itemView.background = MicroDrawableFactory.createAnswerItemBackground(itemView.context, colorScheme, isSelected)

            // Unlike the horizontal layout, the end text is visible here. For example, the last of
            // five items with rightText "Excellent" reads "5 - Excellent", and middle items show
            // only their answer.
            labelTextView.text = getLabelTextWithDescription(item, pointSettings)

            // The handler is replaced on each bind so that it captures the item now shown in this
            // holder.
            itemView.setOnClickListener {
                updateSelectedAnswer(item)
                onItemClick?.onNumericalItemClick(item)
            }
        }
    }
}
