package com.talsano.surveys.presentation.multiple

import android.content.Context
import com.talsano.surveys.R

/**
 * SelectionInformation already carries its own text. Every other case fills a localized format
 * string with its limits, and Range passes both min and max.
 */
internal fun SelectionLimitError.toUserMessage(context: Context): String =
    when (this) {
        is SelectionLimitError.SelectionInformation -> text
        is SelectionLimitError.Exact -> context.getString(R.string.talsano_micro_selection_limit_error_exact, count)
        is SelectionLimitError.Range -> context.getString(R.string.talsano_micro_selection_limit_error_range, min, max)
        is SelectionLimitError.Max -> context.getString(R.string.talsano_micro_selection_limit_error_max, max)
        is SelectionLimitError.Min -> context.getString(R.string.talsano_micro_selection_limit_error_min, min)
    }
