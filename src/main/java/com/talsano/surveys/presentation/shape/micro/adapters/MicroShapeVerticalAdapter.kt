/*
 * Vertical counterpart of the horizontal shape adapter, taking its shape name from pointSettings
 * rather than a separate argument. Holders are styled once when they are created. Each bind marks
 * the row selected by id, fills shapes up to the selected index and shows the label together with
 * any end-point text. Clicking a row stores it as the selection, which rebinds every row, and then
 * informs the listener.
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

internal class MicroShapeVerticalAdapter(
    items: List<QuestionPointAnswer>,
    viewDependencies: ViewDependencies,
    colorScheme: ColorScheme,
    private val pointSettings: SurveyPointShapeSettings
) : MicroShapeAdapter(items, viewDependencies, colorScheme, pointSettings.shape) {

    /**
     * The cast relies on onCreateViewHolder producing only VerticalVH.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as VerticalVH).onBind(item, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        VerticalVH(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_micro_shape_vertical, parent, false),
            colorScheme
        )

    inner class VerticalVH(view: View, colorScheme: ColorScheme) :
        RecyclerView.ViewHolder(view) {

        private val shapeImageview = view.findViewById<ImageView>(R.id.item_micro_shape_vertical_image)
        private val labelTextView = view.findViewById<TextView>(R.id.item_micro_shape_vertical_label)

        init {
            // Background, font and text color are set once per holder, not per bind, because they
            // don't depend on the item.
            view.background = MicroDrawableFactory.createAnswerItemBackground(itemView.context, colorScheme, false)
            viewDependencies.fontProvider.provideFont(view.getContext(), FontType.REGULAR)
                .also {
                    labelTextView.typeface = it
                }
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: QuestionPointAnswer, listener: Listener?) {
            // Selection is matched by id, while the fill below uses list position through indexOf.
            itemView.isSelected = selectedAnswer != null && selectedAnswer!!.id == item.id
            
            // Fill every shape up to and including the selected one
            val shouldFill = items.indexOf(item) <= items.indexOf(selectedAnswer)
            
            // With five answers and the second selected, indices 0 and 1 get the filled drawable
            // and the rest the unfilled one. With no selection, none fill.
            shapeImageview.background = getShapeDrawable(itemView.context, shouldFill)
            // Unlike the horizontal layout, the end-point text is part of the visible label, for
            // example "5 - Excellent" on the last item.
            labelTextView.text = getLabelTextWithDescription(item, pointSettings)

            // This closure keeps the listener it was bound with, so a listener swapped on the
            // adapter later is not reached until the row rebinds.
            itemView.setOnClickListener {
                selectedAnswer = item
                listener?.onShapeItemClick(item)
            }
        }
    }
}
