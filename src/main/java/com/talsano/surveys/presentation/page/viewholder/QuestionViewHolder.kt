package com.talsano.surveys.presentation.page.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.presentation.page.QuestionViewModel

/**
 * Sealed: every subclass must live in this package and module.
 */
internal sealed class QuestionViewHolder(
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    /**
     * When true, the item provides its own horizontal padding. Defaults to false.
     */
    open val providesOwnHorizontalPadding: Boolean = false

    /**
     * Callers must pass the view model type the subclass casts to, or the cast throws.
     */
    abstract fun bind(viewModel: QuestionViewModel)

    /** Subclasses can clean up listeners here. */
    open fun unbind() = Unit
}
