/*
 * Maps the five fixed smiley-scale labels to icon and content-description resources, checks that a
 * question's answers use only those labels, and builds the tint used for icons. `getDrawableRes`
 * chooses one of three icon sets by style type. Every set applies the same rule: on a scale with
 * exactly three options, "Unsatisfied" and "Happy" take the extreme icons.
 */
package com.talsano.surveys.presentation.smileyscale

import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter

import androidx.annotation.StringRes
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SmileyScaleStyleType

internal object SmileyScaleUtils {

    private const val SMILEY_SCALE_3_OPTIONS = 3

    /**
     * Matching is exact and case-sensitive, so a label such as "happy" fails validation.
     */
    private val VALID_POSSIBLE_ANSWERS = setOf(
        "Extremely unsatisfied",
        "Unsatisfied",
        "Neutral",
        "Happy",
        "Extremely happy"
    )

    fun validateAnswerOptions(answers: List<QuestionPointAnswer>): Boolean {
        // An empty list fails. Duplicate labels pass, and the number of answers is not checked.
        return answers.isNotEmpty() &&
                answers.all { it.possibleAnswer in VALID_POSSIBLE_ANSWERS }
    }

    /**
     * Only exactly three counts as a three-option scale; any other count uses the five-icon
     * mapping.
     */
    fun isThreeOptionsSmileyScale(size: Int): Boolean {
        return size == SMILEY_SCALE_3_OPTIONS
    }

    fun getDrawableRes(
        possibleAnswer: String,
        answerCount: Int,
        styleType: SmileyScaleStyleType,
    ): Int = when (styleType) {
        SmileyScaleStyleType.OUTLINED -> getOutlinedDrawableRes(possibleAnswer, answerCount)
        SmileyScaleStyleType.FILLED -> getFilledDrawableRes(possibleAnswer, answerCount)
        SmileyScaleStyleType.EMOJIS -> getEmojiDrawableRes(possibleAnswer, answerCount)
    }

    private fun getOutlinedDrawableRes(
        possibleAnswer: String,
        answerCount: Int,
    ): Int {
        // Example: for the answers Unsatisfied, Neutral and Happy, `answerCount` is 3, so
        // Unsatisfied gets the extremely-unhappy outline and Happy gets the extremely-happy
        // outline.
        val isThreeOptionsSmileyScale = isThreeOptionsSmileyScale(answerCount)

        return when (possibleAnswer) {
            "Extremely unsatisfied" -> R.drawable.ic_extremely_unhappy_outlined_micro
            "Unsatisfied" -> {
                if (isThreeOptionsSmileyScale) R.drawable.ic_extremely_unhappy_outlined_micro
                else R.drawable.ic_unhappy_outlined_micro
            }

            "Neutral" -> R.drawable.ic_neutral_outlined_micro
            "Happy" -> {
                if (isThreeOptionsSmileyScale) R.drawable.ic_extremely_happy_outlined_micro
                else R.drawable.ic_happy_outlined_micro
            }

            "Extremely happy" -> R.drawable.ic_extremely_happy_outlined_micro
            else -> R.drawable.ic_neutral_outlined_micro
        }
    }

    private fun getFilledDrawableRes(
        possibleAnswer: String,
        answerCount: Int,
    ): Int {
        // Uses the same label and three-option rules as the outlined set, with filled icons.
        val isThreeOptionsSmileyScale = isThreeOptionsSmileyScale(answerCount)

        return when (possibleAnswer) {
            "Extremely unsatisfied" -> R.drawable.ic_extremely_unhappy_filled_micro
            "Unsatisfied" -> {
                if (isThreeOptionsSmileyScale) R.drawable.ic_extremely_unhappy_filled_micro
                else R.drawable.ic_unhappy_filled_micro
            }

            "Neutral" -> R.drawable.ic_neutral_filled_micro
            "Happy" -> {
                if (isThreeOptionsSmileyScale) R.drawable.ic_extremely_happy_filled_micro
                else R.drawable.ic_happy_filled_micro
            }

            "Extremely happy" -> R.drawable.ic_extremely_happy_filled_micro
            else -> R.drawable.ic_neutral_filled_micro
        }
    }

    /**
     * Unlike the outlined and filled helpers this one is public, so callers can request emoji
     * icons without going through the style type.
     */
    fun getEmojiDrawableRes(
        possibleAnswer: String,
        answerCount: Int,
    ): Int {
        val isThreeOptionsSmileyScale = isThreeOptionsSmileyScale(answerCount)

        return when (possibleAnswer) {
            "Extremely unsatisfied" -> R.drawable.ic_extremely_unhappy_micro
            "Unsatisfied" -> {
                if (isThreeOptionsSmileyScale) R.drawable.ic_extremely_unhappy_micro
                else R.drawable.ic_unhappy_micro
            }

            "Neutral" -> R.drawable.ic_neutral_micro
            "Happy" -> {
                if (isThreeOptionsSmileyScale) R.drawable.ic_extremely_happy_micro
                else R.drawable.ic_happy_micro
            }

            "Extremely happy" -> R.drawable.ic_extremely_happy_micro
            else -> R.drawable.ic_neutral_micro
        }
    }

    fun createScaleStyleColorFilter(
        styleType: SmileyScaleStyleType,
        colorHex: String?,
    ): ColorFilter? {
        // Emoji icons keep their own colours, so they get no filter.
        if (styleType == SmileyScaleStyleType.EMOJIS) {
            return null
        }

        // A null, empty or unparseable hex falls back to black; `Color.parseColor` throws
        // IllegalArgumentException for strings it cannot read.
        val color =
            if (colorHex.isNullOrEmpty()) {
                Color.BLACK
            } else {
                try {
                    Color.parseColor(colorHex)
                } catch (_: IllegalArgumentException) {
                    Color.BLACK
                }
            }
        // SRC_IN keeps the icon's alpha shape and replaces its colour with the chosen one.
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            color,
            BlendModeCompat.SRC_IN
        )
    }

    @StringRes
    fun getContentDescriptionRes(possibleAnswer: String): Int {
        return when (possibleAnswer) {
            "Extremely unsatisfied" -> R.string.talsano_micro_smiley_scale_extremely_unsatisfied_content_description
            "Unsatisfied" -> R.string.talsano_micro_smiley_scale_unsatisfied_content_description
            "Neutral" -> R.string.talsano_micro_smiley_scale_neutral_content_description
            "Happy" -> R.string.talsano_micro_smiley_scale_happy_content_description
            "Extremely happy" -> R.string.talsano_micro_smiley_scale_extremely_happy_content_description
            else -> 0
        }
    }

    fun getContentDescription(context: Context, possibleAnswer: String): String? {
        val resId = getContentDescriptionRes(possibleAnswer)
        // Returns null for unknown labels instead of passing 0 to `getString`, which would throw.
        return if (resId != 0) context.getString(resId) else null
    }
}
