/*
 * Lays out the rating shapes horizontally, one view holder per answer. Each holder is styled once
 * when it is created. On each bind it shows the answer text and fills the shape when its index is
 * at or before the selected one. It also puts the end-point text into contentDescription. A click
 * stores the selection in the base adapter, which rebinds all rows, and then notifies the
 * listener.
 */
package com.talsano.surveys.presentation.shape.micro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory

internal class MicroShapeHorizontalAdapter(
    items: List<QuestionPointAnswer>,
    viewDependencies: ViewDependencies,
    colorScheme: ColorScheme,
    shape: String?,
    private val pointSettings: SurveyPointShapeSettings
) : MicroShapeAdapter(items, viewDependencies, colorScheme, shape) {

    /**
     * onCreateViewHolder only ever creates HorizontalVH and ignores viewType, so the cast holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as HorizontalVH).onBind(item, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        HorizontalVH(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_micro_shape_horizontal, parent, false),
            colorScheme
        )

    /**
     * The class is inner so it can read the adapter's items, selectedAnswer, viewDependencies and
     * drawable helpers.
     */
    inner class HorizontalVH(view: View, colorScheme: ColorScheme) :
        RecyclerView.ViewHolder(view) {

        private val shapeImageview = view.findViewById<ImageView>(R.id.item_micro_shape_horizontal_image)
        private val labelTextView = view.findViewById<TextView>(R.id.item_micro_shape_horizontal_label)

        init {
            view.background = MicroDrawableFactory.createFocusBorderBackground(view.getContext())
            viewDependencies.fontProvider.provideFont(view.getContext(), FontType.REGULAR)
                .also {
                    labelTextView.typeface = it
                }
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: QuestionPointAnswer, listener: Listener?) {
            itemView.isSelected = selectedAnswer != null && selectedAnswer!!.id == item.id
            
            // For horizontal layout, fill from left to selected
            val shouldFill = items.indexOf(item) <= items.indexOf(selectedAnswer)
            
            // With no selection, indexOf(selectedAnswer) is -1 and no shape fills. Selecting the
            // third of five answers (index 2) fills indices 0 to 2.
            shapeImageview.background = getShapeDrawable(itemView.context, shouldFill)
            labelTextView.text = item.possibleAnswer
            // The visible text is the bare answer, while screen readers also hear the left or
            // right end text on the first and last items.
            labelTextView.contentDescription = getLabelTextWithDescription(item, pointSettings)

            // selectedAnswer is updated, and every row scheduled to rebind, before the listener is
            // called.
            itemView.setOnClickListener {
                selectedAnswer = item
                listener?.onShapeItemClick(item)
            }
        }
    }
}
