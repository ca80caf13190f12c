package com.talsano.surveys.presentation.nps.micro

import android.content.Context
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import kotlin.math.min

/**
 * How the eleven NPS answers are laid out: one column, one row (wide screens), or two staggered
 * rows (the default layout on phones).
 */
internal enum class NpsAnswerStyle(val itemTemplate: ItemTemplate) {
    Vertical(ItemTemplate(R.layout.item_micro_nps_vertical, R.id.item_micro_nps_vertical_label, false)),
    Horizontal(ItemTemplate(R.layout.item_micro_nps_horizontal, R.id.item_micro_nps_horizontal_label, true)),
    PortraitHorizontal(ItemTemplate(R.layout.item_micro_nps_portrait_horizontal, R.id.item_micro_nps_portrait_horizontal_label, true));

    /**
     * The item layout and its label; useContentDescriptionForLabel means the label shows only the
     * number and the legend text goes to screen readers.
     */
    data class ItemTemplate(
        @LayoutRes val layoutRes: Int,
        @IdRes val labelId: Int,
        val useContentDescriptionForLabel: Boolean,
    )

    /**
     * Horizontal shows the raw legend, Vertical none (the legend sits in the items), and
     * portrait-horizontal names the end value with it.
     */
    fun getLeftDescription(context: Context, rawText: String): String = when (this) {
        Horizontal -> rawText
        Vertical -> ""
        PortraitHorizontal -> if (rawText.isBlank()) "" else context.getString(R.string.talsano_micro_nps_portrait_horizontal_left_description, rawText)
    }

    fun getRightDescription(context: Context, rawText: String): String = when (this) {
        Horizontal -> rawText
        Vertical -> ""
        PortraitHorizontal -> if (rawText.isBlank()) "" else context.getString(R.string.talsano_micro_nps_portrait_horizontal_right_description, rawText)
    }

    companion object {
        fun fromLayoutAndScreenWidth(layout: AnswerLayout, isWideScreen: Boolean): NpsAnswerStyle = when (layout) {
            AnswerLayout.Vertical -> Vertical
            AnswerLayout.Horizontal -> Horizontal
            AnswerLayout.Default -> if (isWideScreen) Horizontal else PortraitHorizontal
        }
    }
}

internal object MicroNpsUtils {
    private const val TOP_ROW_ITEM_COUNT = 6
    private const val TOP_ROW_SPACINGS_COUNT = TOP_ROW_ITEM_COUNT - 1

    data class NpsItemMetrics(val itemSizePx: Int, val innerSpacingPx: Int)

    /**
     * Six items and five gaps fill the width left by the page padding, each item at most the
     * maximum size.
     */
    fun computePortraitHorizontalSizes(context: Context, availableWidthPx: Int): NpsItemMetrics {
        val resources = context.resources
        val padding = resources.getDimension(R.dimen.talsano_micro_page_padding).toInt() * 2
        val spacing = resources.getDimension(R.dimen.talsano_micro_question_nps_portrait_horizontal_item_spacing)
        val maxItems = resources.getDimension(R.dimen.talsano_micro_question_nps_portrait_horizontal_max_item_size) * TOP_ROW_ITEM_COUNT
        val itemsTotal = min(availableWidthPx - padding - spacing * TOP_ROW_SPACINGS_COUNT, maxItems)
        return NpsItemMetrics((itemsTotal / TOP_ROW_ITEM_COUNT).toInt().coerceAtLeast(0), spacing.toInt())
    }
}
