/*
 * Base for adapters that draw rating answers as hearts, thumbs or stars. Subclasses bind rows and
 * call getBackgroundDrawable, which tints the shape with the scheme's answer color at the selected
 * or unselected opacity. Each variant is built once and shared by every row, and setting
 * selectedAnswer redraws the whole list.
 */
package com.talsano.surveys.presentation.question.shape.micro.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper

internal abstract class MicroShapeAdapter(
    protected val items: List<QuestionPointAnswer>,
    protected val colorScheme: MicroColorScheme,
    protected val shape: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: Listener? = null

    @SuppressLint("NotifyDataSetChanged")
    var selectedAnswer: QuestionPointAnswer? = null
        set(value) {
            // All rows are refreshed because each row's highlight depends on where the selection
            // sits, not only on whether that row is the old or new answer.
            field = value
            notifyDataSetChanged()
        }

    /**
     * Filled on first request and kept for the adapter's life, so contexts passed on later calls
     * are not used.
     */
    private var selectedDrawableCached: Drawable? = null
    private var unselectedDrawableCached: Drawable? = null

    private fun getSelectedDrawable(context: Context): Drawable? {
        // A shape with no drawable leaves the cache null, so the lookup repeats on every call and
        // keeps returning null.
        if (selectedDrawableCached == null) {
            selectedDrawableCached = loadBackgroundDrawable(context, isSelected = true)
        }
        return selectedDrawableCached
    }

    private fun getUnselectedDrawable(context: Context): Drawable? {
        if (unselectedDrawableCached == null) {
            unselectedDrawableCached = loadBackgroundDrawable(context, isSelected = false)
        }
        return unselectedDrawableCached
    }

    private fun loadBackgroundDrawable(context: Context, isSelected: Boolean): Drawable? {
        // Any other value, null included, gives no drawable, so rows show no shape background.
        val drawable = when (shape) {
            "hearts" -> ContextCompat.getDrawable(context, R.drawable.ic_micro_heart)
            "thumbs" -> ContextCompat.getDrawable(context, R.drawable.ic_micro_thumb)
            "stars" -> ContextCompat.getDrawable(context, R.drawable.ic_micro_star)
            else -> null
        }

        return if (drawable != null) {
            val opacity = if (isSelected) {
                MicroColorControlOpacity.ShapeSelected.opacityValue
            } else {
                MicroColorControlOpacity.ShapeNotSelected.opacityValue
            }
            val tintColor = ColorHelper.getArgbValue(colorScheme.answer, opacity)
            val tintFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_IN)
            // Mutating keeps the color filter off other users of the same drawable resource, and
            // SRC_IN keeps the shape's outline while filling it with the tint.
            drawable.mutate().also {
                it.colorFilter = tintFilter
            }
        } else {
            null
        }
    }

    protected fun getBackgroundDrawable(context: Context, isSelected: Boolean): Drawable? {
        return if (isSelected) getSelectedDrawable(context) else getUnselectedDrawable(context)
    }

    override fun getItemCount() = items.size

    interface Listener {
        fun onShapeItemClick(answer: QuestionPointAnswer)
    }
}
