/*
 * Spaces the items of a horizontal list: each item gets half the spacing on each inner side, so
 * two neighbours leave the full gap between them. The outer edges of the first and last items get
 * no spacing.
 */
package com.talsano.surveys.presentation.base.micro

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.utils.setEnd
import com.talsano.surveys.utils.setStart

class HorizontalSpaceItemDecoration(private val itemSpacingPx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)

        val itemCount = state.itemCount
        val isFirst = itemPosition == 0
        val isLast = itemPosition == itemCount - 1

        // Integer division drops odd pixels: a spacing of 9 px gives 4 px per side, so the gap
        // between items is 8 px.
        val totalSpacingPx = itemSpacingPx / 2
        val startSpacingPx = if (isFirst) 0 else totalSpacingPx
        val endSpacingPx = if (isLast) 0 else totalSpacingPx

        // Start and end are passed with the layout direction so the offsets follow right-to-left
        // layouts.
        val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        rect.setStart(start = startSpacingPx, isRtl = isRtl)
        rect.setEnd(end = endSpacingPx, isRtl = isRtl)

        rect.top = 0
        rect.bottom = 0
    }
}
