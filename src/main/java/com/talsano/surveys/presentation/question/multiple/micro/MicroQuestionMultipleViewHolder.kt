/*
 * Binds one answer row of a multiple-choice micro question in a RecyclerView: a checkbox-style
 * radio button, the answer title and an optional comment field. The constructor styles the button
 * and the comment field once from the color scheme. Each bind call then restyles the row from the
 * item's selection state and attaches the click, comment-change and focus callbacks.
 */
package com.talsano.surveys.presentation.question.multiple.micro

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.presentation.theming.MicroSelectionDrawableFactory
import com.talsano.surveys.utils.extensions.clipChildrenToBackground
import com.talsano.surveys.widgets.MicroTalsanoCommentField

internal class MicroQuestionMultipleViewHolder(
    itemView: View,
    private val colorScheme: MicroColorScheme
) : RecyclerView.ViewHolder(itemView) {

    private val radioButton: RadioButton = itemView.findViewById(R.id.item_micro_multiple_radio_button)
    private val answerText: TextView = itemView.findViewById(R.id.item_micro_multiple_answer_text)

    val commentField: MicroTalsanoCommentField = itemView.findViewById(R.id.item_micro_multiple_comment_field)

    /**
     * This styling depends only on the color scheme, which is fixed for the holder's lifetime, so
     * it runs once per holder rather than on every bind.
     */
    init {
        with(MicroSelectionDrawableFactory) {
            radioButton.background = createRipple(colorScheme)
            radioButton.setButtonDrawable(
                createDrawable(itemView.context, colorScheme, MicroTalsanoSelectionType.Checkbox)
            )
        }
        commentField.applyColorScheme(colorScheme)
        itemView.clipChildrenToBackground()
    }

    fun bind(
        answerItem: MicroQuestionMultipleAnswerItem,
        onClick: () -> Unit,
        onCommentChanged: () -> Unit,
        onCommentFieldFocus: () -> Unit
    ) {
        bindAnswer(answerItem, onClick)
        bindCommentField(answerItem, onCommentChanged, onCommentFieldFocus)
    }

    private fun bindAnswer(answerItem: MicroQuestionMultipleAnswerItem, onClick: () -> Unit) {
        // The background, text style and checked state all follow isSelected, so a recycled holder
        // shows the state of its current item, not the item it held before.
        itemView.background = MicroDrawableFactory.createAnswerItemBackground(
            itemView.context, colorScheme, answerItem.isSelected
        )
        setTextAppearance(answerItem.isSelected)
        answerText.text = answerItem.title
        radioButton.isChecked = answerItem.isSelected
        // The listener is replaced on every bind, so a recycled holder calls the callback of the
        // item it now shows.
        itemView.setOnClickListener { onClick() }
    }

    private fun bindCommentField(
        answerItem: MicroQuestionMultipleAnswerItem,
        onCommentChanged: () -> Unit,
        onCommentFieldFocus: () -> Unit
    ) {
        commentField.setLabel(answerItem.commentLabel)
        commentField.setInputHint(answerItem.commentHint)
        // The new text is stored on the answer item before onCommentChanged runs, so the item
        // already holds the comment when the caller reacts.
        commentField.bindTextInput(answerItem.comment) {
            answerItem.comment = it
            onCommentChanged()
        }

        // comment is only available if the answer is selected
        val height = if (answerItem.isSelected && answerItem.isCommentAvailable) {
            WRAP_CONTENT
        } else {
            0
        }
        // A height of 0 collapses the field but keeps it in the layout. WRAP_CONTENT shows it only
        // when the item is both selected and allows a comment.
        commentField.updateLayoutParams<LayoutParams> {
            this.height = height
        }
        commentField.setOnInputFocus { onCommentFieldFocus.invoke() }
    }

    private fun setTextAppearance(isSelected: Boolean) {
        val textAppearance = if (isSelected) {
            R.style.Widget_Talsano_QuestionOption_Text_Micro_Selected
        } else {
            R.style.Widget_Talsano_QuestionOption_Text_Micro
        }
        // The text color is set after the appearance so the scheme's answer color overrides any
        // color the style applies.
        TextViewCompat.setTextAppearance(answerText, textAppearance)
        answerText.setTextColor(colorScheme.answer)
    }
}
