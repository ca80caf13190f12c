/*
 * Shows answer items as toggleable rows, each of which can hold a comment field. A click flips the
 * item's isSelected flag in place and rebinds that row, and the selection and comment-edit
 * callbacks notify the owner after each change. The adapter also remembers whose comment field
 * last took focus, so that focus can be cleared on a click or restored later through the
 * RecyclerView it is attached to.
 */
package com.talsano.surveys.presentation.question.multiple.micro

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.transition.o_2

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.utils.TalsanoViewUtils
import com.talsano.surveys.widgets.MicroTalsanoCommentField

internal class MicroQuestionMultipleAdapter(
    val items: List<MicroQuestionMultipleAnswerItem>,
    private val colorScheme: MicroColorScheme,
) : RecyclerView.Adapter<MicroQuestionMultipleViewHolder>() {

    /**
     * This is set only while the adapter is attached. Comment-field lookups go through it and give
     * null after detachment.
     */
    private var recyclerView: RecyclerView? = null
    var onAnswerSelected: (() -> Unit)? = null
    var onCommentChanged: (() -> Unit)? = null

    /**
     * Holds the item whose comment field last gained focus. A click resets it only when that
     * field's row is still laid out; otherwise it stays set.
     */
    private var itemOfLastFocusedComment: MicroQuestionMultipleAnswerItem? = null

    override fun getItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MicroQuestionMultipleViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_micro_multiple, parent, false)

        return MicroQuestionMultipleViewHolder(view, colorScheme)
    }

    override fun onBindViewHolder(holder: MicroQuestionMultipleViewHolder, position: Int) {
        val item = items[position]

        // The lambdas capture this position's item, so a recycled holder reports whichever item it
        // was last bound to.
        holder.bind(
            item = item,
            onClick = {
                // animate the comment field expanding or collapsing
                with(TalsanoViewUtils) {
                    o_2.a(holder.microHolderAnimationRoot, COMMENT_EXPAND_COLLAPSE_TRANSITION)
                }
                onItemClicked(item)
            },
            onCommentChanged = { onCommentChanged?.invoke() },
            onCommentFocusChangeListener = { itemOfLastFocusedComment = item },
        )
    }

    /**
     * Focus is cleared before the toggle, so an edited comment field loses focus before
     * notifyItemChanged rebinds its row. The item is changed in place, so the shared items list
     * itself carries the selection that callers read.
     */
    private fun onItemClicked(item: MicroQuestionMultipleAnswerItem) {
        clearCommentFieldFocus()

        item.isSelected = !item.isSelected
        notifyItemChanged(items.indexOf(item))

        onAnswerSelected?.invoke()
    }

    private fun clearCommentFieldFocus() {
        val itemToClear = itemOfLastFocusedComment ?: return
        val commentField = findCommentFieldForItem(itemToClear) ?: return

        commentField.clearInputFocus()
        itemOfLastFocusedComment = null
    }

    /**
     * Focus is requested only when the field's view is attached to a window.
     * itemOfLastFocusedComment is not reset here, so repeated calls keep refocusing the same field
     * until a click clears it.
     */
    fun restoreCommentFocus() {
        val itemToRestore = itemOfLastFocusedComment ?: return
        val commentField = findCommentFieldForItem(itemToRestore) ?: return

        if (commentField.isAttachedToWindow) {
            commentField.requestInputFocus()
        }
    }

    /**
     * Finds the row by the item's list position. findViewHolderForAdapterPosition returns null for
     * rows that are not laid out, for example rows scrolled off screen, so callers then skip the
     * focus change.
     */
    private fun findCommentFieldForItem(item: MicroQuestionMultipleAnswerItem): MicroTalsanoCommentField? {
        val recycler = recyclerView ?: return null
        val itemIndex = items.indexOf(item)
        val holder = recycler.findViewHolderForAdapterPosition(itemIndex)

        return (holder as? MicroQuestionMultipleViewHolder)?.commentField
    }
}
