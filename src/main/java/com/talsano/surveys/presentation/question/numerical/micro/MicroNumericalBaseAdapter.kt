/*
 * Base for micro numerical answer adapters. It holds the answer list, tracks the one selected
 * answer and exposes a click listener for subclasses to call. Subclasses bind their own holders
 * and get row backgrounds from getBackgroundDrawable. That method builds the selected and
 * unselected rounded drawables on first use and reuses them afterwards.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.theming.SelectableItemUtil

internal abstract class MicroNumericalBaseAdapter<T : RecyclerView.ViewHolder>(
    protected val items: List<QuestionPointAnswer>,
    protected val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<T>() {

    var listener: Listener? = null

    var selectedAnswer: QuestionPointAnswer? = null
        private set
    private var selectedDrawableCached: Drawable? = null
    private var unselectedDrawableCached: Drawable? = null

    /**
     * Every row in the same state gets the same Drawable instance. The context passed on the first
     * call for each state is the one used to load it.
     */
    protected fun getBackgroundDrawable(context: Context, isSelected: Boolean): Drawable? {
        return if (isSelected) {
            getSelectedDrawable(context)
        } else {
            getUnselectedDrawable(context)
        }
    }

    private fun getSelectedDrawable(context: Context): Drawable? {
        var drawable = this.selectedDrawableCached
        if (drawable == null) {
            drawable = SelectableItemUtil.loadRoundedBackground(context, colorScheme, true)
            this.selectedDrawableCached = drawable
        }
        return drawable
    }

    private fun getUnselectedDrawable(context: Context): Drawable? {
        var drawable = this.unselectedDrawableCached
        if (drawable == null) {
            drawable = SelectableItemUtil.loadRoundedBackground(context, colorScheme, false)
            this.unselectedDrawableCached = drawable
        }
        return drawable
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Only the rows that change are redrawn: the previously selected row, if there is one, and the
     * new one. For example, moving the selection from index 2 to index 5 calls
     * notifyItemChanged(2) and then notifyItemChanged(5). The old index is looked up before
     * selectedAnswer is overwritten, because afterwards it could not be found. Selecting the same
     * answer again notifies its row twice.
     */
    fun updateSelectedAnswer(answer: QuestionPointAnswer) {
        val currentIndex = selectedAnswer?.let { items.indexOf(it) }
        selectedAnswer = answer
        if (currentIndex != null) {
            notifyItemChanged(currentIndex)
        }
        notifyItemChanged(items.indexOf(answer))
    }

    interface Listener {
        fun onNumericalItemClick(answer: QuestionPointAnswer)
    }
}
