/*
 * Lays answers out as a list of rows, each with its shape and label on a tinted background. The
 * first and last labels may carry the left and right texts from settings. Highlighting and clicks
 * follow the same rules as the horizontal adapter: rows up to the selected one are highlighted,
 * and a click selects, redraws and then notifies.
 */
package com.talsano.surveys.presentation.question.shape.micro.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.theming.ColorHelper

internal class MicroShapeVerticalAdapter(
    items: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
    shape: String?,
    private val settings: SurveyPointShapeSettings?,
) : MicroShapeAdapter(items, colorScheme, shape) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as VerticalVH).onBind(item, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_micro_shape_vertical, parent, false)
        return VerticalVH(view, colorScheme)
    }

    inner class VerticalVH(
        view: View,
        colorScheme: MicroColorScheme
    ) : RecyclerView.ViewHolder(view) {

        private val rootView = view.findViewById<View>(R.id.item_micro_shape_vertical_root)
        private val shapeImageview = view.findViewById<ImageView>(R.id.item_micro_shape_vertical_image)
        private val labelTextView = view.findViewById<TextView>(R.id.item_micro_shape_vertical_label)

        init {
            view.setBackgroundColor(Color.BLACK)

            val tintFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue),
                BlendModeCompat.SRC_IN
            )
            // The filter applies to whatever background rootView holds after the line above, and
            // SRC_IN paints it in the answer color at the background opacity.
            rootView.background.colorFilter = tintFilter

            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(
            item: QuestionPointAnswer,
            onItemClick: Listener?
        ) {
            // The first and last answers get the left/right labels appended when set
            val text = if (items.firstOrNull()?.id == item.id) {
                "${item.possibleAnswer}${settings?.leftText?.takeIf { text -> text.isNotBlank() }?.let { " - $it" } ?: ""}"
            } else if (items.lastOrNull()?.id == item.id) {
                "${item.possibleAnswer}${settings?.rightText?.takeIf { text -> text.isNotBlank() }?.let { " - $it" } ?: ""}"
            } else item.possibleAnswer

            // Matching is by id, so in a one-item list the only item takes just the left text.
            // With answer "1" and leftText "Bad" the label is "1 - Bad", while a blank or null
            // text adds nothing.
            labelTextView.text = text

            // With no selection, indexOf(null) is -1 and no row is highlighted. Equal answers all
            // resolve to the index of the first one.
            val isSelected = (items.indexOf(item) <= items.indexOf(selectedAnswer))
            shapeImageview.background =
                getBackgroundDrawable(itemView.context, isSelected)

            itemView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    // The selection is set before the listener call, so the adapter already holds
                    // the new answer when the host reacts.
                    selectedAnswer = item
                    onItemClick?.onShapeItemClick(item)
                }
            })
        }
    }
}
