/*
 * Shows single-choice answer items in a RecyclerView and keeps selection and comment text on the
 * shared item objects themselves. A row click first runs the transition call on the holder's
 * animation root. It then clears the previous selection, selects the clicked item, rebinds both
 * rows and reports the choice through onAnswerSelected. Each holder reports focus on its comment
 * field, and the adapter remembers that item. It finds the item's field again through the attached
 * RecyclerView, either to clear focus when the selection moves or to request focus back in
 * restoreCommentFocus. Both lookups return nothing until onAttachedToRecyclerView has run.
 */
package com.talsano.surveys.presentation.question.single.micro

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.transition.o_2

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.utils.TalsanoViewUtils
import com.talsano.surveys.widgets.MicroTalsanoCommentField

internal class MicroQuestionSingleAdapter(
    val items: List<MicroQuestionSingleAnswerItem>,
    private val colorScheme: MicroColorScheme
) : RecyclerView.h_2<MicroQuestionSingleViewHolder>() {

    private var recyclerView: RecyclerView? = null
    /**
     * Set by a holder's focus callback and cleared only after that field's focus is actually
     * cleared, so it can still name an item whose row is off screen.
     */
    private var itemOfLastFocusedComment: MicroQuestionSingleAnswerItem? = null
    var onAnswerSelected: ((MicroQuestionSingleAnswerItem) -> Unit)? = null
    var onCommentChanged: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MicroQuestionSingleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_micro_single, parent, false)
        return MicroQuestionSingleViewHolder(view, colorScheme)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MicroQuestionSingleViewHolder, position: Int) {
        val answerItem = items[position]
        holder.bind(
            answerItem = answerItem,
            onItemClicked = {
                o_2.a(
                    TalsanoViewUtils.getMicroHolderAnimationRoot(holder),
                    TalsanoViewUtils.COMMENT_EXPAND_COLLAPSE_TRANSITION
                )
                onItemClicked(answerItem)
            },
            onCommentChanged = {
                onCommentChanged?.invoke()
            },
            onCommentFocused = {
                itemOfLastFocusedComment = answerItem
            }
        )
    }

    /**
     * Example: with items A, B, C and B selected, clicking C clears B and rebinds index 1, then
     * selects C and rebinds index 2. Clicking B again clears and re-selects it, rebinds index 1
     * twice and still fires onAnswerSelected.
     */
    private fun onItemClicked(item: MicroQuestionSingleAnswerItem) {
        // This method clears any earlier selection before setting a new one, so along this path at
        // most one item stays selected.
        val selectedItem = items.firstOrNull { it.isSelected }

        if (selectedItem != null) {
            // Runs before either row is rebound, while the focused comment's holder is still found
            // at its adapter position.
            clearCommentFieldFocus()
            selectedItem.isSelected = false
            notifyItemChanged(items.indexOf(selectedItem))
        }

        item.isSelected = true
        notifyItemChanged(items.indexOf(item))
        onAnswerSelected?.invoke(item)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The reference is kept only while attached, and comment-field lookups depend on it.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private fun clearCommentFieldFocus() {
        val item = itemOfLastFocusedComment
        if (item == null) return
        val commentField = findCommentFieldForItem(item)
        if (commentField == null) return
        commentField.clearInputFocus()
        // Reached only when the field was found; if the row is off screen or the adapter is
        // detached, the item stays remembered for a later restore.
        itemOfLastFocusedComment = null
    }

    private fun findCommentFieldForItem(item: MicroQuestionSingleAnswerItem): MicroTalsanoCommentField? {
        val recyclerView = recyclerView
        if (recyclerView == null) return null
        val itemIndex = items.indexOf(item)
        // Gives null when the row has no laid-out holder or the holder has another type, and an
        // item missing from the list gives index -1.
        val commentHolder = recyclerView.findViewHolderForAdapterPosition(itemIndex) as? MicroQuestionSingleViewHolder
        return commentHolder?.getCommentField()
    }

    /**
     * Restores focus on comment input if it was focused before the keyboard animation.
     */
    fun restoreCommentFocus() {
        val item = itemOfLastFocusedComment
        if (item == null) return
        val commentField = findCommentFieldForItem(item)
        if (commentField != null) {
            // A field that is not attached to a window is left alone, and the remembered item is
            // kept.
            if (commentField.isAttachedToWindow()) {
                commentField.requestInputFocus()
            }
        }
    }
}
