/*
 * Shows a CSAT question as a row of answer items with one comment field below, whose text is kept
 * per answer. inject must run before bindData, which stores the binding data, restores the
 * selected answer and per-answer comments from saved state and builds one item per answer. A tap
 * moves the selection, redraws the old and new items, swaps in the chosen answer's comment and
 * then reports the answer id; comment edits are reported through onCommentChanged.
 */
package com.talsano.surveys.presentation.rating.micro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.talsano.surveys.R
import com.talsano.surveys.display.comments.AnswerComments
import com.talsano.surveys.display.comments.scrollToAfterDelay
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.rating.RatingContentBindingData
import com.talsano.surveys.presentation.rating.RatingContentSavedState
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.extensions.getDimensionPx
import kotlinx.coroutines.launch

/**
 * A CSAT question: its answers side by side in one row, and the comment field of the chosen
 * answer below. Works like the numerical view beside it, with the same binding data and saved
 * state.
 */
internal class MicroSurveyPointCsatContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val questionHeaderView: MicroQuestionHeader
    private val answerContainer: LinearLayout
    internal val commentField: MicroTalsanoCommentField

    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme
    /**
     * Set by bindData; surveyPoint and the settings read it, so they throw until the first bind.
     */
    internal lateinit var bindingData: RatingContentBindingData

    /**
     * Comment text per answer id, so switching answers keeps what was typed for each.
     */
    private val comments = AnswerComments<Long>()
    private var selectedAnswer: QuestionPointAnswer? = null

    var onAnswerSelected: ((Long) -> Unit)? = null
    var onCommentChanged: ((String) -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_micro_survey_point_csat_content, this).apply {
            questionHeaderView = findViewById(R.id.view_micro_survey_point_csat_content_header)
            answerContainer = findViewById(R.id.view_micro_survey_point_csat_content_container)
            commentField = findViewById(R.id.view_micro_survey_point_csat_content_comment_field)
        }
    }

    private val surveyPoint get() = bindingData.surveyPoint

    /**
     * Throws ClassCastException if the settings are not CSAT settings.
     */
    private val surveyPointSettings get() = surveyPoint.settings as SurveyPointCsatSettings

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme
        questionHeaderView.inject(viewDependencies, colorScheme)
        commentField.inject(viewDependencies, colorScheme)
    }

    fun bindData(bindingData: RatingContentBindingData, savedState: Bundle?) {
        this.bindingData = bindingData
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
        // Restored before the items are built because bindAnswerItem marks the selected one; an id
        // that is no longer among the answers leaves nothing selected.
        selectedAnswer = restoreSelectedAnswer(savedState)
        answerContainer.removeAllViews()
        val answers = surveyPoint.answers
        answers.forEachIndexed { index, answer ->
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_micro_numerical_horizontal, answerContainer, false)
            // Neighbours each give half the spacing and the outer edges none: with 16px spacing
            // two adjacent items sit 8+8 = 16px apart and the row starts and ends flush.
            val halfSpacing = getDimensionPx(R.dimen.talsano_micro_question_numerical_horizontal_item_spacing) / 2
            itemView.layoutParams = (itemView.layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = if (index == 0) 0 else halfSpacing
                marginEnd = if (index == answers.lastIndex) 0 else halfSpacing
            }
            val label = itemView.findViewById<TextView>(R.id.item_micro_numerical_horizontal_label)
            label.typeface = viewDependencies.fontProvider.provideFont(context, FontType.REGULAR)
            label.setTextColor(colorScheme.answer)
            bindAnswerItem(itemView, answer)
            answerContainer.addView(itemView)
        }
        bindCommentField(savedState)
    }

    private fun bindAnswerItem(itemView: View, answer: QuestionPointAnswer) {
        val label = itemView.findViewById<TextView>(R.id.item_micro_numerical_horizontal_label)
        val isSelected = selectedAnswer == answer
        itemView.isSelected = isSelected
        // Each bind sets a fresh background and click listener, so rebinding fully redraws the
        // item.
        itemView.background = MicroDrawableFactory.createAnswerItemBackground(context, colorScheme, isSelected)
        label.text = answer.possibleAnswer
        itemView.setOnClickListener { onAnswerItemClick(answer) }
    }

    private fun onAnswerItemClick(answer: QuestionPointAnswer) {
        val previous = selectedAnswer
        selectedAnswer = answer
        // Only the previous and new items are redrawn; tapping the selected answer again redraws
        // it twice and keeps it selected.
        previous?.let { rebindAnswerItem(it) }
        rebindAnswerItem(answer)
        rebindCommentField()
        if (isCommentAvailable()) scrollToCommentField()
        // Reported after the views and comment field are updated.
        onAnswerSelected?.invoke(answer.id)
    }

    private fun rebindAnswerItem(answer: QuestionPointAnswer) {
        // Children were added in answer order, so the answer's index is its child index; an
        // unknown answer gives index -1, getChildAt returns null and nothing is redrawn.
        val itemView = answerContainer.getChildAt(surveyPoint.answers.indexOf(answer)) ?: return
        bindAnswerItem(itemView, answer)
    }

    private fun bindCommentField(savedState: Bundle?) {
        comments.restore(readSavedState(savedState)?.commentsByAnswer.orEmpty())
        commentField.setLabel(surveyPointSettings.commentLabel, surveyPointSettings.isCommentMandatory)
        commentField.setInputHint(
            bindingData.commentHint.ifEmpty { resources.getString(R.string.talsano_input_text_placeholder) },
        )
        // Shown only when a selected answer allows a comment; a fresh question with no selection
        // hides it.
        commentField.isVisible = isCommentAvailable() && selectedAnswer != null
        commentField.bindTextInput(comments.textFor(selectedAnswer?.id), ::onCommentTextChanged)
    }

    private fun rebindCommentField() {
        commentField.bindTextInput(comments.textFor(selectedAnswer?.id), ::onCommentTextChanged)
        // Called only after a selection, so availability alone decides visibility here.
        commentField.isVisible = isCommentAvailable()
        // Drops focus from the comment input after its text is swapped.
        commentField.clearInputFocus()
    }

    private fun onCommentTextChanged(text: String) {
        // The listener hears the text only when comments.update returns true.
        if (comments.update(selectedAnswer?.id, text)) {
            onCommentChanged?.invoke(text)
        }
    }

    private fun isCommentAvailable() = surveyPoint.isCommentAvailableFor(selectedAnswer?.id)

    private fun scrollToCommentField() {
        // No automatic scroll while TalkBack is on, and none before the view has a lifecycle
        // owner.
        if (AccessibilityUtils.isTalkbackEnabled(context)) return
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        lifecycleOwner.lifecycleScope.launch {
            // Passes functions rather than values, so scrollToAfterDelay can read the binding data
            // and comment availability when it calls them.
            commentField.scrollToAfterDelay({ bindingData }, ::isCommentAvailable)
        }
    }

    private fun restoreSelectedAnswer(savedState: Bundle?): QuestionPointAnswer? {
        val selectedAnswerId = readSavedState(savedState)?.selectedAnswerId ?: return null
        return surveyPoint.answers.firstOrNull { it.id == selectedAnswerId }
    }

    /**
     * Same saved-state read as the form view: the bundle helper on API 33 and up, otherwise the
     * untyped read under "SAVED_STATE", where another type yields null.
     */
    private fun readSavedState(savedState: Bundle?): RatingContentSavedState? = savedState?.let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MultipleSurveyBundles.readRatingSavedState(it) as RatingContentSavedState?
        } else {
            @Suppress("DEPRECATION")
            it.getParcelable("SAVED_STATE") as? RatingContentSavedState
        }
    }
}
