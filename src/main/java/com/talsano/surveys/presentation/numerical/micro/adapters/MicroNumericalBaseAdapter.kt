/*
 * Shared state and logic for the horizontal and vertical micro numerical scale adapters: the
 * answer list, the click listener and at most one selected answer. Subclass view holders highlight
 * a row when its item equals selectedAnswer. A click calls updateSelectedAnswer, which refreshes
 * only the old and the new row, and then notifies the listener. getLabelTextWithDescription
 * supplies the scale-end text that subclasses show or announce.
 */
package com.talsano.surveys.presentation.numerical.micro.adapters

import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies

internal abstract class MicroNumericalBaseAdapter<T : RecyclerView.ViewHolder>(
    val items: List<QuestionPointAnswer>,
    val viewDependencies: ViewDependencies,
    val colorScheme: ColorScheme
) : RecyclerView.Adapter<T>() {

    var listener: Listener? = null
    /**
     * The setter is private, so the selection only changes through updateSelectedAnswer, and the
     * notify calls there keep the rows in step with it.
     */
    var selectedAnswer: QuestionPointAnswer? = null
        private set

    override fun getItemCount(): Int {
        return items.size
    }

    // The first and last items get the left/right scale text appended, if it is not blank.
    fun getLabelTextWithDescription(item: QuestionPointAnswer, settings: SurveyPointNumericalSettings): String {
        val label = item.possibleAnswer ?: ""
        val id = item.id

        // Items are matched by id, and `when` takes the first matching branch, so a one-item list
        // gets the left text. Example: for items 1..5 with leftText "Poor", item 1 gives "1 -
        // Poor" and item 3 gives "3". A null possibleAnswer becomes "".
        val joinedTextOrNull = when (id) {
            items.firstOrNull()?.id -> {
                val description = settings.leftText?.takeIf { it.isNotBlank() }
                description?.let { "$label - $it" }
            }
            items.lastOrNull()?.id -> {
                val description = settings.rightText?.takeIf { it.isNotBlank() }
                description?.let { "$label - $it" }
            }
            else -> {
                null
            }
        }
        return joinedTextOrNull ?: label
    }

    fun updateSelectedAnswer(answer: QuestionPointAnswer) {
        // The old position is read before selectedAnswer is overwritten. Otherwise only the new
        // row would be redrawn and the old one would stay highlighted.
        var deselectedItemPosition: Int? = null

        selectedAnswer?.let {
            deselectedItemPosition = items.indexOf(it)
        }

        selectedAnswer = answer

        deselectedItemPosition?.let {
            notifyItemChanged(it)
        }

        val selectedItemPosition = items.indexOf(answer)
        notifyItemChanged(selectedItemPosition)
    }

    internal interface Listener {
        fun onNumericalItemClick(answer: QuestionPointAnswer)
    }
}
