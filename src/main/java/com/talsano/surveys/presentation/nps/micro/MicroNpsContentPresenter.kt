/*
 * Turns an NPS question's settings into a bound answer list, two scale descriptions and a comment
 * field, all on views handed in by the caller. bindData first picks an answer style from the
 * layout setting and the screen orientation. That style then decides which adapter and layout
 * manager the list gets, and how the description texts are built. In portrait-horizontal style,
 * item sizes are computed from the screen width so that six items and five gaps fit one row of a
 * two-row grid. Comment edits are passed straight to onCommentChanged, and the presenter keeps no
 * state of its own between binds.
 */
package com.talsano.surveys.presentation.nps.micro

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import b6.v_2
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.nps.micro.adapters.BaseNpsAdapter
import com.talsano.surveys.presentation.nps.micro.adapters.BaseNpsAdapter.AnswerStyle
import com.talsano.surveys.presentation.nps.micro.adapters.NpsHorizontalAdapter
import com.talsano.surveys.presentation.nps.micro.adapters.NpsPortraitHorizontalAdapter
import com.talsano.surveys.presentation.nps.micro.adapters.NpsVerticalAdapter
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.utils.extensions.removeItemDecorations
import com.talsano.surveys.widgets.MicroTalsanoCommentField
import kotlin.math.min

class MicroNpsContentPresenter(
        private val context: Context,
        private val recyclerView: RecyclerView,
        private val leftDescriptionTextView: TextView,
        private val rightDescriptionTextView: TextView,
        private val commentField: MicroTalsanoCommentField,
        private val onCommentChanged: (String) -> Unit,
) {
    /**
     * Rebuilds the adapter on every call. The comment field's visibility depends on whether an
     * answer is already selected, so a new selection needs a new bind to show the field.
     */
    fun bindData(data: BindingData) {
        val resources = context.resources
        val isLandscape = ScreenUtils.isLandscape(resources)

        val settings = data.settings
        // A missing layout setting falls back to AnswerLayout.Default before it is combined with
        // the orientation.
        val layoutMode = settings.answersLayout ?: AnswerLayout.Default
        val answerStyle = AnswerStyle.fromLayoutAndOrientation(layoutMode, isLandscape)

        val adapter = createAdapter(answerStyle, data)
        // The previous selection is applied to the new adapter before the adapter is attached to
        // the list.
        if (data.selectedAnswer != null) {
            adapter.updateSelectedAnswer(data.selectedAnswer)
        }
        recyclerView.adapter = adapter

        val resolvedLeftText = resolveDescriptionText(settings.textOnTheLeft, true, answerStyle)
        val resolvedRightText = resolveDescriptionText(settings.textOnTheRight, false, answerStyle)

        leftDescriptionTextView.text = resolvedLeftText
        rightDescriptionTextView.text = resolvedRightText

        // Both texts are hidden together, so one side showing its text keeps the other side's
        // empty view in place. For example, Horizontal with left "Unlikely" and right blank shows
        // both views.
        val descriptionsVisible = !(resolvedLeftText.isBlank() && resolvedRightText.isBlank()) &&
                answerStyle != AnswerStyle.Vertical
        val descriptionVisibility = if (descriptionsVisible) View.VISIBLE else View.GONE
        leftDescriptionTextView.visibility = descriptionVisibility
        rightDescriptionTextView.visibility = descriptionVisibility
        leftDescriptionTextView.setTextColor(data.colorScheme.answer)
        rightDescriptionTextView.setTextColor(data.colorScheme.answer)

        commentField.setLabel(settings.commentLabel.orEmpty())
        commentField.setInputHint(data.commentHint)
        // A null addComment counts as false, and the field also stays hidden until an answer is
        // picked.
        val shouldShowComment = settings.addComment == true && data.selectedAnswer != null
        commentField.visibility = if (shouldShowComment) View.VISIBLE else View.GONE
        commentField.bindTextInput(data.comment, onCommentChanged)
        commentField.applyColorScheme(data.colorScheme)
    }

    /**
     * Sets the recycler view's layout manager as a side effect, so the returned adapter always
     * matches the layout manager installed here.
     */
    private fun createAdapter(
            answerStyle: AnswerStyle,
            data: BindingData,
    ): BaseNpsAdapter = when (answerStyle) {
        AnswerStyle.Horizontal -> {
            val horizontalAdapter = NpsHorizontalAdapter(data.colorScheme)
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            horizontalAdapter
        }

        AnswerStyle.Vertical -> {
            val verticalAdapter = NpsVerticalAdapter(data.colorScheme, data.settings)
            // reverseLayout is true, so the vertical list is laid out from the bottom up.
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
            verticalAdapter
        }

        AnswerStyle.PortraitHorizontal -> {
            // The item size goes to the adapter, while size, spacing and inset all go to the item
            // decoration on a horizontal two-row staggered grid.
            val sizes = computePortraitHorizontalSizes(data.screenWidth)
            val itemSize = sizes.a()
            val itemSpacing = sizes.b()
            val paddingHorizontal = sizes.c()
            val portraitAdapter = NpsPortraitHorizontalAdapter(data.colorScheme, itemSize)
            recyclerView.layoutManager = StaggeredGridLayoutManager(PORTRAIT_HORIZONTAL_ROW_COUNT, StaggeredGridLayoutManager.HORIZONTAL)
            recyclerView.removeItemDecorations()
            recyclerView.addItemDecoration(PortraitHorizontalNpsItemDecoration(itemSize, itemSpacing, paddingHorizontal))
            portraitAdapter
        }
    }

    /**
     * Worked example with a 1080 width, 16 page padding, 8 spacing and a 100 maximum item size:
     * padding is 32, spacings total 40, content is 1048, items total min(1008, 600) = 600, item
     * size is 100 and inset is (1048 - 600 - 40) / 2 = 204. With a 400 width: content is 368,
     * items total 328, item size truncates to 54 and inset is 0.
     */
    private fun computePortraitHorizontalSizes(availableWidth: Int): v_2<Int, Int, Int> {
        val resources = context.resources
        // Page padding counts for both sides; each float dimension is truncated to whole pixels.
        val paddingHorizontal = resources.getDimension(R.dimen.talsano_micro_page_padding).toInt() * 2
        val itemSpacing = resources.getDimension(R.dimen.talsano_micro_question_nps_portrait_horizontal_item_spacing)
        val spacingsTotal = itemSpacing * PORTRAIT_HORIZONTAL_TOP_ROW_SPACINGS_COUNT
        val maxTotalItemsSize = resources
                .getDimension(R.dimen.talsano_micro_question_nps_portrait_horizontal_max_item_size) *
                PORTRAIT_HORIZONTAL_TOP_ROW_ITEM_COUNT

        val contentWidth = availableWidth - paddingHorizontal
        // Items fill the remaining width but never exceed six times the maximum item size; any
        // space left over becomes the inset.
        val availableItemsTotal = min(
                (contentWidth - spacingsTotal).toDouble(),
                maxTotalItemsSize.toDouble(),
        )
        val itemSize = (availableItemsTotal / PORTRAIT_HORIZONTAL_TOP_ROW_ITEM_COUNT).toInt()
        val horizontalItemSpacing = itemSpacing.toInt()
        // Splits the unused width evenly between both sides so the row is centred.
        val horizontalInset = ((contentWidth - availableItemsTotal - spacingsTotal) / 2).toInt()
        return v_2(itemSize, horizontalItemSpacing, horizontalInset)
    }

    /**
     * Horizontal shows the raw text, Vertical never shows any, and portrait-horizontal wraps
     * non-blank text in a side-specific string resource.
     */
    private fun resolveDescriptionText(
            rawText: String?,
            isLeft: Boolean,
            answerStyle: AnswerStyle,
    ): String = when (answerStyle) {
        AnswerStyle.Horizontal -> rawText.orEmpty()
        AnswerStyle.Vertical -> ""
        AnswerStyle.PortraitHorizontal -> when {
            !rawText.isNullOrBlank() && isLeft -> context.getString(
                    R.string.talsano_micro_nps_portrait_horizontal_left_description,
                    rawText,
            )

            !rawText.isNullOrBlank() && !isLeft -> context.getString(
                    R.string.talsano_micro_nps_portrait_horizontal_right_description,
                    rawText,
            )

            else -> ""
        }
    }

    companion object {
        private const val PORTRAIT_HORIZONTAL_ROW_COUNT = 2
        /**
         * Six items sit in the top row, so the gap count is one fewer.
         */
        private const val PORTRAIT_HORIZONTAL_TOP_ROW_ITEM_COUNT = 6
        private const val PORTRAIT_HORIZONTAL_TOP_ROW_SPACINGS_COUNT = PORTRAIT_HORIZONTAL_TOP_ROW_ITEM_COUNT - 1
    }

    /**
     * screenWidth is only read for portrait-horizontal sizing, where padding and spacing
     * dimensions in pixels are subtracted from it.
     */
    data class BindingData(
            val settings: SurveyNpsPointSettings,
            val selectedAnswer: TalsanoNpsAnswerOption?,
            val comment: String,
            val commentHint: String,
            val colorScheme: MicroColorScheme,
            val screenWidth: Int,
    )
}
