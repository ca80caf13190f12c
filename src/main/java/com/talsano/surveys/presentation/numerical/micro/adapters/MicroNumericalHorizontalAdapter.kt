/*
 * Shows each answer as a horizontal cell whose visible text is only the raw answer. The scale-end
 * text goes into the accessibility description instead. The holders are inner classes, so they
 * read the adapter's selectedAnswer, viewDependencies and pointSettings directly. Styling that is
 * the same for every item is set once per holder in init. The background and click handler are
 * reset on each bind because recycled holders get reused for other positions.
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

internal class MicroNumericalHorizontalAdapter(
    items: List<QuestionPointAnswer>,
    viewDependencies: ViewDependencies,
    colorScheme: ColorScheme,
    private val pointSettings: SurveyPointNumericalSettings
) : MicroNumericalBaseAdapter<MicroNumericalHorizontalAdapter.HorizontalVH>(items, viewDependencies, colorScheme) {

    override fun onBindViewHolder(holder: HorizontalVH, position: Int) {
        holder.onBind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_micro_numerical_horizontal, parent, false)
        return HorizontalVH(view, colorScheme)
    }

    /**
     * The colorScheme parameter shadows the adapter's property but receives the same value from
     * onCreateViewHolder.
     */
    inner class HorizontalVH(
        view: View,
        colorScheme: ColorScheme
    ) : RecyclerView.ViewHolder(view) {

        private val labelTextView: TextView = view.findViewById(R.id.item_micro_numerical_horizontal_label)

        init {
            labelTextView.typeface = viewDependencies.fontProvider.provideFont(itemView.context, FontType.REGULAR)
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: QuestionPointAnswer, listener: MicroNumericalBaseAdapter.Listener?) {
            // The selection is compared by equality. After a click, updateSelectedAnswer rebinds
            // both the old and the new row, so this check runs again for each of them.
            val isSelected = selectedAnswer == item
            itemView.isSelected = isSelected

            itemView.background = MicroDrawableFactory.createAnswerItemBackground(itemView.context, colorScheme, isSelected)

            labelTextView.text = item.possibleAnswer

            // Only the description carries the end text, for example "1 - Poor", which keeps the
            // visible cell short.
            labelTextView.contentDescription = getLabelTextWithDescription(item, pointSettings)

            // The selection is updated before the listener is called, so selectedAnswer already
            // equals item during onNumericalItemClick.
            itemView.setOnClickListener {
                updateSelectedAnswer(item)
                listener?.onNumericalItemClick(item)
            }
        }
    }
}
