/*
 * Lays answers out in a row, each shown as a square shape of side itemWidth with its label.
 * Binding highlights the shape by its position relative to the selection. A click selects the row,
 * redraws the list and then tells the listener.
 */
package com.talsano.surveys.presentation.question.shape.micro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener

internal class MicroShapeHorizontalAdapter(
    items: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
    shape: String?,
    private val itemWidth: Int
) : MicroShapeAdapter(items, colorScheme, shape) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as HorizontalVH).onBind(item, listener, itemWidth)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_micro_shape_horizontal, parent, false)
        // The label color is set once per holder, since the adapter's colorScheme is fixed.
        return HorizontalVH(view, colorScheme)
    }

    inner class HorizontalVH(
        view: View,
        colorScheme: MicroColorScheme
    ) : RecyclerView.ViewHolder(view) {

        private val shapeImageview = view.findViewById<ImageView>(R.id.item_micro_shape_horizontal_image)
        private val labelTextView = view.findViewById<TextView>(R.id.item_micro_shape_horizontal_label)

        init {
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: QuestionPointAnswer, listener: Listener?, itemSize: Int) {
            labelTextView.text = item.possibleAnswer

            // Assigning layoutParams again, rather than only changing their fields, makes the view
            // lay out with the new size.
            shapeImageview.layoutParams = shapeImageview.layoutParams.apply {
                width = itemSize
                height = itemSize
            }

            // Every shape up to and including the selected one is highlighted
            val isSelected = (items.indexOf(item) <= items.indexOf(selectedAnswer))
            // With the selection at index 2, rows 0 to 2 are highlighted. With no selection,
            // indexOf gives -1 and no row is highlighted.
            shapeImageview.background =
                getBackgroundDrawable(itemView.context, isSelected)

            // A new listener on each bind keeps a recycled view tied to the item it now shows.
            itemView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    selectedAnswer = item
                    listener?.onShapeItemClick(item)
                }
            })
        }
    }
}
