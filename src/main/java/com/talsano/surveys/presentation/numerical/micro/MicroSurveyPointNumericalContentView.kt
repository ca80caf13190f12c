/*
 * Shows one numerical rating question as a header, a list of numbered answers, optional left and
 * right legend labels and a comment field that may be hidden. inject must run before bindData,
 * because the adapter and the legend styling read the lateinit viewDependencies and colorScheme.
 * bindData stores the BindingData, builds a vertical or horizontal list depending on answer count
 * and screen width, and restores the selection and comment from a saved Bundle. Each tap in the
 * adapter goes through the private onAnswerSelected, which may reveal the comment field and then
 * fires the validation and answer callbacks. answer and currentUiState read the current selection
 * back from the adapter.
 */
package com.talsano.surveys.presentation.numerical.micro

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.micro.HorizontalSpaceItemDecoration
import com.talsano.surveys.presentation.numerical.micro.adapters.MicroNumericalBaseAdapter
import com.talsano.surveys.presentation.numerical.micro.adapters.MicroNumericalHorizontalAdapter
import com.talsano.surveys.presentation.numerical.micro.adapters.MicroNumericalVerticalAdapter
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.utils.extensions.getDimensionPx
import com.talsano.surveys.utils.extensions.removeItemDecorations
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MicroSurveyPointNumericalContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {
    /**
     * External callback that receives a SurveyAnswer for each selection, built with the comment
     * text typed so far.
     */
    private var onAnswerSelected: ((SurveyAnswer) -> Unit)? = null
    private var onValidationStateUpdate: (() -> Unit)? = null

    /**
     * Assigned only in bindData, so surveyPoint and everything derived from it throw
     * UninitializedPropertyAccessException before that call.
     */
    private lateinit var bindingData: BindingData
    /**
     * Assigned in setupAdapter, so getSelectedAnswer, answer and currentUiState can only be used
     * after bindData.
     */
    private lateinit var adapter: MicroNumericalBaseAdapter<*>

    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme

    private val questionHeaderView: MicroQuestionHeader
    private val recyclerView: RecyclerView
    private val leftDescriptionTextView: TextView
    private val rightDescriptionTextView: TextView
    private val commentField: MicroTalsanoCommentField

    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = bindingData.surveyPoint

    /**
     * The cast throws ClassCastException if the point carries any other settings type.
     */
    private val surveyPointSettings: SurveyPointNumericalSettings
        get() = surveyPoint.settings as SurveyPointNumericalSettings

    /**
     * Kept in step with the input by onCommentChanged and restored from the Bundle; it feeds both
     * buildSurveyAnswer and currentUiState.
     */
    private var commentFieldText: String = ""

    init {
        inflate(context, R.layout.view_micro_survey_point_numerical_content, this)

        questionHeaderView = findViewById(R.id.view_micro_survey_point_numerical_content_header)
        recyclerView = findViewById(R.id.view_micro_survey_point_numerical_content_recycler)
        leftDescriptionTextView = findViewById(R.id.view_micro_question_legend_label_left)
        rightDescriptionTextView = findViewById(R.id.view_micro_question_legend_label_right)
        commentField = findViewById(R.id.view_micro_survey_point_numerical_content_comment_field)
    }

    /**
     * Empty when nothing is selected, otherwise exactly one answer; for example, selecting the
     * answer with id 7 gives a one-element list whose questionAnswerId is 7.
     */
    val answer: List<SurveyAnswer>
        get() {
            val selectedAnswer = getSelectedAnswer() ?: return emptyList()
            return listOf(buildSurveyAnswer(selectedAnswer))
        }

    /**
     * The answer id is written only when something is selected, while the comment is always
     * written, even when empty; restoreSelectedAnswer checks containsKey, so a missing id means no
     * selection is restored.
     */
    val currentUiState: Bundle
        get() {
            val bundle = Bundle()

            getSelectedAnswer()?.let { answer ->
                bundle.putLong(SELECTED_ANSWER_ID, answer.id)
            }
            bundle.putString(COMMENT_FIELD_TEXT, commentFieldText)

            return bundle
        }

    private fun bindCommentField(savedState: Bundle?) {
        commentFieldText = restoreComment(savedState)

        commentField.setLabel(surveyPointSettings.commentLabel ?: "")
        commentField.setInputHint(
            bindingData.commentHint.ifEmpty {
                resources.getString(R.string.talsano_input_text_placeholder)
            }
        )

        // On restore the field is shown only if some answer allows comments and the saved id still
        // matches one of the answers; otherwise it stays hidden until a new selection calls
        // showCommentField.
        val isStateAvailable = isCommentAvailable() && restoreSelectedAnswer(savedState) != null
        commentField.isVisible = isStateAvailable
        commentField.bindTextInput(commentFieldText, ::onCommentChanged)
    }

    private fun bindDescriptionTexts() {
        val leftDescription = surveyPointSettings.leftText ?: ""

        leftDescriptionTextView.text = leftDescription
        // The legend labels are hidden in vertical layout and whenever their text is blank.
        leftDescriptionTextView.isVisible = !shouldLayoutVertically() && leftDescription.isNotBlank()
        val rightDescription = surveyPointSettings.rightText ?: ""

        rightDescriptionTextView.text = rightDescription
        rightDescriptionTextView.isVisible = !shouldLayoutVertically() && rightDescription.isNotBlank()
    }

    private fun bindHeader() {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    private fun buildSurveyAnswer(questionPointAnswer: QuestionPointAnswer): SurveyAnswer {
        // A blank comment such as "  " becomes null, and any comment becomes null when no answer
        // allows comments.
        val commentText = commentFieldText.ifBlank {
            null
        }?.takeIf {
            isCommentAvailable()
        }
        return SurveyAnswer().apply {
            questionAnswerId = questionPointAnswer.id
            answer = questionPointAnswer.possibleAnswer
            comment = commentText
        }
    }

    private fun isCommentAvailable(): Boolean {
        return bindingData.isCommentAvailable()
    }

    /**
     * The comment field is revealed in a coroutine, so it may become visible after both callbacks
     * below have already run.
     */
    private fun onAnswerSelected(answer: QuestionPointAnswer) {
        if (isCommentAvailable()) {
            showCommentField()
        }
        updateValidationState()
        onAnswerSelected?.invoke(buildSurveyAnswer(answer))
    }

    private fun onCommentChanged(text: String) {
        commentFieldText = text
        updateValidationState()
    }

    private fun restoreComment(savedState: Bundle?): String {
        return savedState?.getString(COMMENT_FIELD_TEXT) ?: ""
    }

    private fun restoreSelectedAnswer(savedState: Bundle?): QuestionPointAnswer? {
        if (savedState == null || !savedState.containsKey(SELECTED_ANSWER_ID)) {
            return null
        }

        // Returns null when the saved id is not among the current answers.
        return savedState.getLong(SELECTED_ANSWER_ID).let { savedAnswerId ->
            surveyPoint.answers.find { it.id == savedAnswerId }
        }
    }

    /**
     * Scrolling is skipped while TalkBack is on; otherwise it waits SHOW_COMMENT_DELAY, 250 ms,
     * and scrolls only once the field has been laid out.
     */
    private suspend fun scrollToCommentField() {
        if (AccessibilityUtils.isTalkbackEnabled(context)) {
            return
        }
        delay(SHOW_COMMENT_DELAY)
        commentField.doOnLayout {
            commentField.scrollTo()
        }
    }

    private fun setupAdapter(savedState: Bundle?) {
        val isVertical = shouldLayoutVertically()

        if (isVertical) {
            adapter = MicroNumericalVerticalAdapter(
                surveyPoint.answers,
                viewDependencies,
                colorScheme,
                surveyPointSettings
            )
        } else {
            adapter = MicroNumericalHorizontalAdapter(
                surveyPoint.answers,
                viewDependencies,
                colorScheme,
                surveyPointSettings
            )
            // Item spacing and the disabled over-scroll apply only to the horizontal layout.
            recyclerView.removeItemDecorations()
            recyclerView.addItemDecoration(
                HorizontalSpaceItemDecoration(getDimensionPx(R.dimen.talsano_micro_question_numerical_horizontal_item_spacing))
            )
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        }
        adapter.setListener {
            onAnswerSelected(it)
        }
        // The saved selection is applied to the adapter before the adapter is attached to the
        // RecyclerView.
        restoreSelectedAnswer(savedState)?.let {
            adapter.updateSelectedAnswer(it)
        }
        recyclerView.adapter = adapter
    }

    private fun setupAsLegendText(textView: TextView) {
        textView.typeface = viewDependencies.fontProvider.provideFont(textView.context, FontType.REGULAR)
        textView.setTextColor(colorScheme.answer)
    }

    private fun setupLayoutManager() {
        val isVertical = shouldLayoutVertically()
        val orientation = if (isVertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
        // reverseLayout is true only for the vertical list, so it is laid out starting from the
        // bottom.
        recyclerView.layoutManager = LinearLayoutManager(context, orientation, orientation == RecyclerView.VERTICAL)
    }

    private fun setupList(savedState: Bundle?) {
        setupRecyclerView()
        setupAdapter(savedState)
    }

    private fun setupRecyclerConstraints() {
        // The cast requires the RecyclerView's parent in the inflated layout to be a
        // ConstraintLayout.
        val recyclerLayoutParams = recyclerView.layoutParams as ConstraintLayout.LayoutParams
        val shouldLayoutVertically = shouldLayoutVertically()
        recyclerLayoutParams.constrainedWidth = !shouldLayoutVertically
        // Vertical uses width 0, which spans the constraints; horizontal wraps its content, and
        // constrainedWidth keeps it from growing past the constraints.
        recyclerLayoutParams.width = if (shouldLayoutVertically) 0 else LayoutParams.WRAP_CONTENT
        recyclerView.layoutParams = recyclerLayoutParams
    }

    private fun setupRecyclerView() {
        setupRecyclerConstraints()
        setupLayoutManager()
        // Without an item animator, selection updates redraw the items without change animations.
        recyclerView.itemAnimator = null
    }

    // more answers than the threshold on a narrow screen are laid out vertically
    private fun shouldLayoutVertically(): Boolean {
        // For example, 6 answers on a screen that is not wide give a vertical list, while 5
        // answers always stay horizontal, because the count must be strictly greater than the
        // threshold.
        return surveyPoint.answers.size > HORIZONTAL_ITEM_COUNT_THRESHOLD && !ScreenUtils.isWideScreen(resources)
    }

    private fun showCommentField(): Job? {
        // Without a lifecycle owner in the view tree nothing happens, and the field stays hidden.
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return null
        return lifecycleOwner.lifecycleScope.launch {
            commentField.isVisible = true
            // Focus is cleared before the scroll.
            commentField.clearInputFocus()
            scrollToCommentField()
        }
    }

    private fun updateValidationState() {
        onValidationStateUpdate?.invoke()
    }

    /**
     * bindingData is assigned first because every later step reads it through surveyPoint;
     * setupList creates the adapter that getSelectedAnswer later relies on.
     */
    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        this.bindingData = bindingData

        bindHeader()
        setupList(savedState)
        bindDescriptionTexts()
        bindCommentField(savedState)
    }

    fun getOnAnswerSelected(): ((SurveyAnswer) -> Unit)? {
        return onAnswerSelected
    }

    fun getOnValidationStateUpdate(): (() -> Unit)? {
        return onValidationStateUpdate
    }

    fun setOnAnswerSelected(onAnswerSelected: ((SurveyAnswer) -> Unit)?) {
        this.onAnswerSelected = onAnswerSelected
    }

    fun setOnValidationStateUpdate(onValidationStateUpdate: (() -> Unit)?) {
        this.onValidationStateUpdate = onValidationStateUpdate
    }
    /**
     * Delegates to the adapter, so it throws if bindData has not been called.
     */
    fun getSelectedAnswer(): QuestionPointAnswer? {
        return adapter.getSelectedAnswer()
    }

    fun getCommentFieldText(): String {
        return commentFieldText
    }

    /**
     * Styles the header, both legend labels and the comment field; it must come before bindData,
     * which builds adapters from these values.
     */
    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme

        questionHeaderView.inject(viewDependencies, colorScheme)
        setupAsLegendText(leftDescriptionTextView)
        setupAsLegendText(rightDescriptionTextView)
        commentField.inject(viewDependencies, colorScheme)
    }

    //region Data structures

    data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val commentHint: String,
        val screenWidth: Int
    ) {
        /**
         * True only if at least one answer has addingCommentAvailable exactly true; a null flag
         * counts as false, and an empty answer list gives false.
         */
        fun isCommentAvailable(): Boolean {
            return surveyPoint.answers
                .takeIf { it.isNotEmpty() }
                ?.any { it.addingCommentAvailable == true } == true
        }
    }

    //endregion

    companion object {
        /**
         * Bundle keys written by currentUiState and read back by restoreComment and
         * restoreSelectedAnswer.
         */
        const val SELECTED_ANSWER_ID = "SELECTED_ANSWER_ID"
        const val COMMENT_FIELD_TEXT = "COMMENT_FIELD_TEXT"

        /**
         * Above this many answers, narrow screens switch to the vertical list.
         */
        private const val HORIZONTAL_ITEM_COUNT_THRESHOLD = 5

        /**
         * Milliseconds to wait after the comment field is shown before scrolling to it.
         */
        private const val SHOW_COMMENT_DELAY = 250L
    }
}
