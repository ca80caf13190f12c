/*
 * Spaces the items of a horizontal rating row: the outer items keep the side padding at the row's
 * edges, and neighbours split the item spacing between them.
 */
package com.talsano.surveys.presentation.question.shape.micro.adapters

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.utils.RecyclerViewMetricsCalculator

class HorizontalRatingItemDecoration(
    private val itemCount: Int,
    private val metricts: RecyclerViewMetricsCalculator.LayoutMetricsResult,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        rect: Rect,
        view: View,
        parent: RecyclerView,
        s: RecyclerView.State
    ) {
        val itemPosition: Int = parent.getChildAdapterPosition(view)

        // With spacing 16, each inner edge gets 8, so two neighbours sit 16 apart.
        rect.left = when (itemPosition) {
            0 -> metricts.sidePadding
            else -> metricts.itemSpacing / 2
        }

        // A single item matches both cases, so it gets side padding on both sides.
        rect.right = when (itemPosition) {
            itemCount - 1 -> metricts.sidePadding
            else -> metricts.itemSpacing / 2
        }
    }
}
