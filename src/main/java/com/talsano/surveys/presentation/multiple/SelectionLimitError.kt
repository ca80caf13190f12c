/*
 * Models why a multiple-choice selection breaks its limit and turns each case into a user-facing
 * string. from picks the case from the limit's text, min and max, and toUserMessage formats it
 * with the matching string resource and numbers.
 */
package com.talsano.surveys.presentation.multiple

import android.content.Context
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.multiple.MultipleChoiceSelectionLimit

internal sealed interface SelectionLimitError {
    data class Exact(val count: Int) : SelectionLimitError
    data class Min(val min: Int) : SelectionLimitError
    data class Max(val max: Int) : SelectionLimitError
    data class Range(val min: Int, val max: Int) : SelectionLimitError
    data class SelectionInformation(val text: String) : SelectionLimitError

    companion object {
        /**
         * When the limit carries a non-blank text it is used verbatim,
         * otherwise the error is derived from min/max.
         */
        fun from(selectionLimit: MultipleChoiceSelectionLimit): SelectionLimitError {
            val text = selectionLimit.text
            val min = selectionLimit.min
            val max = selectionLimit.max

            // The branch order matters, because an equal min and max must become Exact before the
            // Range test. For example, with blank text and a max set, min 2 max 2 gives Exact(2),
            // min 2 max 4 gives Range(2, 4), and min 1 max 3 gives Max(3). With no max, min
            // becomes Min(min).
            return when {
                text.isNotBlank() -> SelectionInformation(text)
                !selectionLimit.hasMax -> Min(min)
                min == max -> Exact(max)
                min > 1 -> Range(min, max)
                else -> Max(max)
            }
        }
    }
}

/**
 * Custom text is returned unchanged, while every other case fills its count or bounds into a
 * localized format string.
 */
internal fun SelectionLimitError.toUserMessage(context: Context): String =
    when (this) {
        is SelectionLimitError.SelectionInformation -> text
        is SelectionLimitError.Exact -> context.getString(R.string.talsano_micro_selection_limit_error_exact, count)
        is SelectionLimitError.Range -> context.getString(R.string.talsano_micro_selection_limit_error_range, min, max)
        is SelectionLimitError.Max -> context.getString(R.string.talsano_micro_selection_limit_error_max, max)
        is SelectionLimitError.Min -> context.getString(R.string.talsano_micro_selection_limit_error_min, min)
    }
