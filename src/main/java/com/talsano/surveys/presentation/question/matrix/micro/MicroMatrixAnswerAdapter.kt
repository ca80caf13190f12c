/*
 * Drives an accordion-style list of matrix rows: a row's header expands or collapses it, and
 * picking a column records that column on the row item. When a row has no comment field, a pick
 * collapses it and opens the next unanswered row below it. The adapter changes the shared
 * MicroMatrixAnswerItem objects in place and reports to its owner through the nullable callbacks.
 * The RecyclerView reference is held only between attach and detach and is needed for the
 * animation and focus steps.
 */
package com.talsano.surveys.presentation.question.matrix.micro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.TalsanoViewUtils

internal class MicroMatrixAnswerAdapter(
    val items: List<MicroMatrixAnswerItem>,
    private val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<MicroMatrixAnswerViewHolder>() {
    /**
     * Null whenever the adapter is detached, and then the animation and focus steps do nothing.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Receives the adapter position of a row that was just expanded.
     */
    var onItemExpanded: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MicroMatrixAnswerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_micro_matrix_answer, parent, false)
        return MicroMatrixAnswerViewHolder(view, colorScheme)
    }

    override fun onBindViewHolder(holder: MicroMatrixAnswerViewHolder, position: Int) {
        val item = items[position]
        holder.bind(
            item,
            {
                // The transition begins before the state change, so the layout change caused by
                // the rebind is animated.
                scheduleRootAnimation(holder)
                onHeaderClick(item)
            },
            { column ->
                scheduleRootAnimation(holder)
                onColumnClick(column, item)
            },
            {
                onCommentChanged?.invoke()
            },
            {
                this.onCommentFieldFocus?.invoke(item)
            }
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private fun scheduleRootAnimation(holder: MicroMatrixAnswerViewHolder) {
        // No animation runs while TalkBack is on or before the adapter is attached.
        if (AccessibilityUtils.isTalkbackEnabled(holder.itemView.context)) return
        val parent = recyclerView ?: return
        val transition = AutoTransition().apply {
            excludeChildren(parent, true)
        }
        TransitionManager.beginDelayedTransition(TalsanoViewUtils.getMicroHolderAnimationRoot(holder), transition)
    }

    private fun onHeaderClick(item: MicroMatrixAnswerItem) {
        if (item.isExpanded) {
            collapseItem(item)
        } else {
            expandItem(item)
        }
    }

    private fun onColumnClick(column: MicroMatrixColumnItem, answer: MicroMatrixAnswerItem) {
        answer.selectedColumnId = column.id
        // With a comment field, the row stays open after a pick so the comment can be typed.
        if (!answer.isCommentAvailable) {
            collapseItem(answer)
            expandNextItem(answer)
        }
        // Rebinds the answered row so it shows its new selection.
        notifyItemChanged(items.indexOf(answer))
        onAnswerSelected?.invoke()
    }

    private fun expandItem(item: MicroMatrixAnswerItem) {
        val index = items.indexOf(item)
        item.isExpanded = true
        notifyItemChanged(index)
        onItemExpanded?.invoke(index)
        // Header focus is requested only when the context is known and TalkBack is off; a detached
        // adapter yields null, which does not equal false.
        if (recyclerView?.context?.let(AccessibilityUtils::isTalkbackEnabled) == false) {
            focusHeader(index)
        }
    }

    private fun collapseItem(item: MicroMatrixAnswerItem) {
        val index = items.indexOf(item)
        item.isExpanded = false
        notifyItemChanged(index)
    }

    private fun expandNextItem(currentItem: MicroMatrixAnswerItem) {
        val currentIndex = items.indexOf(currentItem)

        // Scans only the rows after the current one and expands the first with no selected column.
        // Example: with rows 0 to 3, a pick at row 1 and row 2 already answered, row 3 opens. If
        // no row qualifies, nothing expands, and earlier unanswered rows are never chosen.
        items.forEachIndexed { index, item ->
            if (index > currentIndex && item.selectedColumn == null) {
                expandItem(item)
                return
            }
        }
    }
    var onAnswerSelected: (() -> Unit)? = null
    var onCommentChanged: (() -> Unit)? = null
    var onCommentFieldFocus: ((MicroMatrixAnswerItem) -> Unit)? = null

    private fun focusHeader(index: Int) {
        // Looks up the holder at index plus one and stops if none is laid out there or it is not a
        // MicroMatrixAnswerViewHolder.
        val viewHolder = recyclerView
            ?.findViewHolderForAdapterPosition(index.inc()) as? MicroMatrixAnswerViewHolder ?: return
        viewHolder.itemView.findViewById<View>(R.id.item_micro_matrix_answer_header).requestFocus()
    }
}
