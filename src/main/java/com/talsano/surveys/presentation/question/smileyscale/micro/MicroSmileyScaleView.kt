/*
 * Shows a smiley-scale question as a row of five faces, or three when only three answers exist,
 * and turns taps on the faces into answers. The flow is as follows. bindData builds a
 * label-to-answer map, sets the layout mode and wires the click listeners. A tap looks up its
 * face's label, enlarges that face through updateSelectedAnswer and then calls onAnswerSelected.
 * selectedAnswer is the shared state that lets updateSelectedAnswer shrink the previously chosen
 * face. showCommentField suspends, so it must be called from a coroutine.
 */
package com.talsano.surveys.presentation.question.smileyscale.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleUtils
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.widgets.MicroTalsanoCommentField
import kotlinx.coroutines.delay

class MicroSmileyScaleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Changes only through updateSelectedAnswer, and stays null until an answer is tapped or
     * bound.
     */
    var selectedAnswer: QuestionPointAnswer? = null
        private set

    var onAnswerSelected: ((QuestionPointAnswer) -> Unit)? = null

    private val extremelyUnhappyImageView: ImageView
    private val unhappyImageView: ImageView
    private val neutralImageView: ImageView
    private val happyImageView: ImageView
    private val extremelyHappyImageView: ImageView

    private val leftDescriptionTextView: TextView
    private val rightDescriptionTextView: TextView

    private val commentField: MicroTalsanoCommentField

    /**
     * Faces in left-to-right order, each paired with the label string used both as the key into
     * the answer map and to find the face for an answer's possibleAnswer.
     */
    private val smileyOptions: List<Pair<ImageView, String>>

    init {
        val view = inflate(context, R.layout.view_micro_smiley_scale, this)
        extremelyUnhappyImageView = view.findViewById(R.id.fragment_micro_smiley_scale_extremely_unhappy)
        unhappyImageView = view.findViewById(R.id.fragment_micro_smiley_scale_unhappy)
        neutralImageView = view.findViewById(R.id.fragment_micro_smiley_scale_neutral)
        happyImageView = view.findViewById(R.id.fragment_micro_smiley_scale_happy)
        extremelyHappyImageView = view.findViewById(R.id.fragment_micro_smiley_scale_extremely_happy)

        leftDescriptionTextView = view.findViewById(R.id.fragment_micro_smiley_scale_left_text)
        rightDescriptionTextView = view.findViewById(R.id.fragment_micro_smiley_scale_right_text)

        commentField = view.findViewById(R.id.fragment_micro_smiley_scale_comment_field)

        smileyOptions = listOf(
            extremelyUnhappyImageView to "Extremely unsatisfied",
            unhappyImageView to "Unsatisfied",
            neutralImageView to "Neutral",
            happyImageView to "Happy",
            extremelyHappyImageView to "Extremely happy",
        )
    }

    /**
     * Acts only when the extreme faces are hidden and the screen is in portrait. In that case it
     * packs the chain from the leftmost face's params and adds equal margins around the neutral
     * face, so the three remaining faces sit grouped instead of spread across the row.
     */
    private fun adjustIconSpacing(showExtremeOptions: Boolean) {
        if (showExtremeOptions) {
            return
        }
        if (ScreenUtils.isLandscape(resources)) {
            return
        }

        extremelyUnhappyImageView.layoutParams = (extremelyUnhappyImageView.layoutParams as ConstraintLayout.LayoutParams).apply {
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        }

        neutralImageView.layoutParams = (neutralImageView.layoutParams as ConstraintLayout.LayoutParams).apply {
            val spacing = resources.getDimensionPixelSize(R.dimen.talsano_micro_question_smiley_scale_spacing_between_icons)
            marginStart = spacing
            marginEnd = spacing
        }
    }

    /**
     * A null setting becomes an empty string, so text from an earlier bind is cleared rather than
     * kept.
     */
    private fun setDescriptionTexts(settings: SurveyPointSmileyScaleSettings) {
        leftDescriptionTextView.text = settings.leftText ?: ""
        rightDescriptionTextView.text = settings.rightText ?: ""
    }

    // In the three-option scale the outer icons are hidden and the inner ones show the extreme faces
    private fun setExtremeOptionsVisibility(hideExtremeOptions: Boolean) {
        val visibility = if (hideExtremeOptions) View.GONE else View.VISIBLE

        extremelyUnhappyImageView.visibility = visibility
        extremelyHappyImageView.visibility = visibility

        // With the outer faces gone, the inner faces take the extreme drawables, so a three-option
        // scale still runs from extremely unhappy to extremely happy.
        unhappyImageView.setImageResource(if (hideExtremeOptions) R.drawable.ic_extremely_unhappy_micro else R.drawable.ic_unhappy_micro)
        happyImageView.setImageResource(if (hideExtremeOptions) R.drawable.ic_extremely_happy_micro else R.drawable.ic_happy_micro)

        // The flag is inverted, so spacing is adjusted only in three-option mode.
        adjustIconSpacing(!hideExtremeOptions)
    }

    private fun setListeners(options: Map<String, QuestionPointAnswer>) {
        smileyOptions.forEach { (imageView, possibleAnswer) ->
            imageView.setOnClickListener {
                // A face whose label has no entry in the map ignores taps. The selection is stored
                // before the callback runs, so the callback already sees selectedAnswer set.
                options[possibleAnswer]?.let { answer ->
                    updateSelectedAnswer(answer)
                    onAnswerSelected?.invoke(answer)
                }
            }
        }
    }

    private fun setScale(imageView: ImageView, scale: Float) {
        imageView.scaleX = scale
        imageView.scaleY = scale
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        leftDescriptionTextView.setTextColor(colorScheme.answer)
        rightDescriptionTextView.setTextColor(colorScheme.answer)

        commentField.applyColorScheme(colorScheme)
    }

    fun bindData(data: BindingData, onCommentChanged: (comment: String) -> Unit) {
        val options = SmileyScaleUtils.convertAnswersToMap(data.answers)

        setDescriptionTexts(data.settings)
        setExtremeOptionsVisibility(SmileyScaleUtils.isThreeOptionsSmileyScale(options.size))
        setListeners(options)

        // Restores a saved selection visually without firing onAnswerSelected.
        data.selectedAnswer?.let { updateSelectedAnswer(it) }

        commentField.setLabel(data.settings.commentLabel ?: "")
        commentField.setInputHint(data.commentHint)
        // The field starts visible only if some answer allows a comment and an answer is already
        // selected. Otherwise it stays hidden until showCommentField reveals it.
        commentField.visibility = if (data.isCommentAvailable && data.selectedAnswer != null) View.VISIBLE else View.GONE
        commentField.bindTextInput(data.comment, onCommentChanged)
    }

    /**
     * Resets the previous face to scale 1 and enlarges the new one to 1.2. Tapping the same answer
     * twice resets it and enlarges it again, ending at 1.2. An answer with no matching label
     * shrinks the old face, enlarges nothing, and is still stored.
     */
    internal fun updateSelectedAnswer(answer: QuestionPointAnswer) {
        selectedAnswer?.let { previousAnswer ->
            smileyOptions.find { it.second == previousAnswer.possibleAnswer }?.first?.let { setScale(it, DEFAULT_ICON_SCALE) }
        }

        smileyOptions.find { it.second == answer.possibleAnswer }?.first?.let { setScale(it, SELECTED_ICON_SCALE) }
        selectedAnswer = answer
    }

    suspend fun showCommentField() {
        commentField.visibility = View.VISIBLE
        // Focus is cleared so that revealing the field does not open the keyboard into it.
        commentField.clearInputFocus()

        // If the calling coroutine is cancelled during this wait, the field stays visible but is
        // never scrolled to.
        delay(SHOW_COMMENT_DELAY)

        // Scrolling waits for layout, so the field has real bounds to scroll to.
        commentField.doOnLayout { commentField.scrollTo() }
    }

    data class BindingData(
        val answers: List<QuestionPointAnswer>,
        val selectedAnswer: QuestionPointAnswer?,
        val settings: SurveyPointSmileyScaleSettings,
        val comment: String,
        val commentHint: String
    ) {
        /**
         * True when at least one answer allows a comment; an empty answer list gives false.
         */
        val isCommentAvailable: Boolean
            get() = answers.any { it.addingCommentAvailable }
    }

    companion object {
        /**
         * Milliseconds passed to delay before scrolling to the comment field.
         */
        private const val SHOW_COMMENT_DELAY = 250L

        private const val DEFAULT_ICON_SCALE = 1F
        /**
         * The selected face is drawn 20% larger than the others.
         */
        private const val SELECTED_ICON_SCALE = 1.2F
    }
}
