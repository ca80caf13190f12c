/*
 * Base RecyclerView adapter for a strip of rating shapes, holding the answers, the current
 * selection and two lazily built tinted drawables. Subclasses create and bind the view holders,
 * asking getShapeDrawable for the filled or unfilled look and getLabelTextWithDescription for
 * label text. Setting selectedAnswer rebinds every item, so the fill of all shapes is worked out
 * again after each pick.
 */
package com.talsano.surveys.presentation.shape.micro.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.ColorHelper

internal abstract class MicroShapeAdapter(
    val items: List<QuestionPointAnswer>,
    val viewDependencies: ViewDependencies,
    val colorScheme: ColorScheme,
    val shape: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Subclasses pass this to each holder at bind time, so a listener set after binding is only
     * used once the rows bind again.
     */
    var listener: Listener? = null
    var selectedAnswer: QuestionPointAnswer? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Every row is refreshed, not just the old and new selection, because each shape's
            // fill depends on its position relative to the selected one.
            field = value
            notifyItemRangeChanged(0, itemCount)
        }

    private var selectedDrawableCached: Drawable? = null
    private var unselectedDrawableCached: Drawable? = null

    private fun getSelectedShapeDrawable(context: Context): Drawable? {
        // Built on first request and then shared by every row; an unknown shape loads as null,
        // nothing is cached, and each later call tries again.
        if (selectedDrawableCached == null) {
            selectedDrawableCached = loadShapeDrawable(context, true)
        }
        return selectedDrawableCached
    }

    private fun getUnselectedShapeDrawable(context: Context): Drawable? {
        if (unselectedDrawableCached == null) {
            unselectedDrawableCached = loadShapeDrawable(context, false)
        }
        return unselectedDrawableCached
    }

    private fun loadShapeDrawable(context: Context, isSelected: Boolean): Drawable? {
        // Load the drawable based on shape
        val baseDrawable = when (shape) {
            "stars" -> context.getDrawable(R.drawable.ic_micro_star)
            "hearts" -> context.getDrawable(R.drawable.ic_micro_heart)
            "thumbs" -> context.getDrawable(R.drawable.ic_micro_thumb)
            else -> null
        } ?: return null

        // Apply color based on selection state and opacity
        val opacity = when {
            isSelected -> MicroColorControlOpacity.ShapeSelected.opacityValue
            else -> MicroColorControlOpacity.ShapeNotSelected.opacityValue
        }
        val colorWithOpacity = ColorHelper.getArgbValue(colorScheme.answer, opacity)
        // SRC_IN paints the computed color only where the shape itself is opaque.
        val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            colorWithOpacity,
            BlendModeCompat.SRC_IN
        )

        // mutate() keeps the filter off other drawables from the same resource, so the selected
        // and unselected copies can carry different tints.
        val drawable = baseDrawable.mutate()
        drawable.colorFilter = colorFilter

        return drawable
    }

    override fun getItemCount() = items.size

    /**
     * The first item gets leftText appended and the last item gets rightText, when not blank. For
     * example, possibleAnswer "1" with leftText "Poor" gives "1 - Poor", and a blank leftText
     * gives "1". A null possibleAnswer counts as empty. With one item, the left branch wins
     * because it is checked first.
     */
    fun getLabelTextWithDescription(item: QuestionPointAnswer, settings: SurveyPointShapeSettings): String {
        val baseLabel = item.possibleAnswer ?: ""
        return when (item.id) {
            items.firstOrNull()?.id ->
                settings.leftText
                    ?.takeUnless { it.isBlank() }
                    ?.let { "$baseLabel - $it" }
                    ?: baseLabel
            items.lastOrNull()?.id ->
                settings.rightText
                    ?.takeUnless { it.isBlank() }
                    ?.let { "$baseLabel - $it" }
                    ?: baseLabel
            else -> baseLabel
        }
    }

    fun getShapeDrawable(context: Context, isSelected: Boolean): Drawable? = when {
        isSelected -> getSelectedShapeDrawable(context)
        else -> getUnselectedShapeDrawable(context)
    }

    interface Listener {
        fun onShapeItemClick(answer: QuestionPointAnswer)
    }
}
