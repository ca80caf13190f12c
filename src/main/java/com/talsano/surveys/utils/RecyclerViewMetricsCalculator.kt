/*
 * Splits the screen width into equal item widths, capping each item at itemMaxWidth and centering
 * the row with extra side padding.
 */
package com.talsano.surveys.utils

internal object RecyclerViewMetricsCalculator {
    data class LayoutMetricsResult(val itemWidth: Int, val itemSpacing: Int, val sidePadding: Int)

    fun computeLayoutMetrics(
        screenWidth: Int,
        pagePadding: Int,
        itemSpacing: Int,
        itemMaxWidth: Int,
        itemCount: Int
    ): LayoutMetricsResult {
        val availableSpace = screenWidth - 2 * pagePadding
        val itemsWidth =
            Math.min(
                (availableSpace - itemSpacing * (itemCount - 1)).toDouble(),
                (itemCount * itemMaxWidth).toDouble()
            )
        val itemWidth = (itemsWidth / itemCount).toInt()
        /**
         * For width 1000, padding 20, spacing 10, max 200 and 3 items: space 960, itemsWidth
         * min(940, 600) = 600, itemWidth 200, sidePadding (960 - 600 - 20) / 2 = 170.
         */
        val sidePadding = ((availableSpace - itemsWidth - itemSpacing * (itemCount - 1)) / 2).toInt()
        return LayoutMetricsResult(itemWidth, itemSpacing, sidePadding)
    }
}
