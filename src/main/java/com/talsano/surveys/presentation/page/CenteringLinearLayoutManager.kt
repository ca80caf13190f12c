package com.talsano.surveys.presentation.page

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list that, while all rows fit, moves the centred rows (the questions) to the middle of
 * the free space; the rows after them (disclaimer, buttons, footer) follow right below.
 */
internal class CenteringLinearLayoutManager(
    context: Context,
    private val isCenteredItem: (Int) -> Boolean,
) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        if (childCount == 0 || childCount < state.itemCount) return
        val first = getChildAt(0) ?: return
        val last = getChildAt(childCount - 1) ?: return
        val contentHeight = getDecoratedBottom(last) - getDecoratedTop(first)
        val freeSpace = height - paddingTop - paddingBottom - contentHeight
        if (freeSpace <= 0) return
        var centeredHeight = 0
        var centeredTop = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            if (isCenteredItem(getPosition(child))) {
                if (centeredHeight == 0) centeredTop = getDecoratedTop(child)
                centeredHeight += getDecoratedMeasuredHeight(child)
            }
        }
        if (centeredHeight == 0) return
        val available = height - paddingTop - paddingBottom
        val offset = paddingTop + (available - centeredHeight) / 2 - centeredTop
        offsetChildrenVertical(offset.coerceIn(0, freeSpace))
    }

}
