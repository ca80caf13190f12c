/*
 * Renders one numerical rating question in a compact style: a header, a row or column of answer
 * items, left and right legend labels, and a comment field. inject must run before bindData,
 * because legend and item styling read the injected fonts and colors. bindData picks the layout
 * direction, restores the selection and per-answer comments from a saved Bundle, and builds the
 * items. A tap rebinds the old and new items and the comment field, then reports the answer id
 * through onAnswerSelected. Comment edits are stored per answer id and forwarded through
 * onCommentChanged only when the store accepts the change.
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
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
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
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.utils.extensions.getDimensionPx

import kotlinx.coroutines.launch

internal class MicroSurveyPointNumericalContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val questionHeaderView: MicroQuestionHeader
    private val answersHost: FrameLayout
    private val leftDescriptionTextView: TextView
    private val rightDescriptionTextView: TextView
    internal val commentField: MicroTalsanoCommentField

    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme
    /**
     * Assigned only in bindData; surveyPoint and surveyPointSettings throw if read before then.
     */
    internal lateinit var bindingData: RatingContentBindingData
    
    /**
     * Set in setupList and read later by the item, spacing and legend code, so all of them agree
     * on one direction.
     */
    private var isVerticalLayout = false
    private lateinit var answerContainer: LinearLayout
    /**
     * Holds answers in display order, so a list index equals the child index in answerContainer;
     * rebindAnswerItem depends on this.
     */
    private lateinit var orderedAnswers: List<QuestionPointAnswer>
    /**
     * Keeps a separate comment text for each answer id, so switching answers brings back that
     * answer's own comment.
     */
    private val comments = AnswerComments<Long>()
    private var selectedAnswer: QuestionPointAnswer? = null

    var onAnswerSelected: ((Long) -> Unit)? = null
    var onCommentChanged: ((String) -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_micro_survey_point_numerical_content, this).apply {
            questionHeaderView = findViewById(R.id.view_micro_survey_point_numerical_content_header)
            answersHost = findViewById(R.id.view_micro_survey_point_numerical_content_answers_host)
            leftDescriptionTextView = findViewById(R.id.view_micro_question_legend_label_left)
            rightDescriptionTextView = findViewById(R.id.view_micro_question_legend_label_right)
            commentField =
                findViewById(R.id.view_micro_survey_point_numerical_content_comment_field)
        }
    }

    private val surveyPoint get() = bindingData.surveyPoint
    /**
     * The cast throws if the settings are not numerical settings.
     */
    private val surveyPointSettings get() = surveyPoint.settings as SurveyPointNumericalSettings

    fun inject(
        viewDependencies: ViewDependencies,
        colorScheme: ColorScheme,
    ) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme
        questionHeaderView.inject(viewDependencies, colorScheme)
        setupAsLegendText(leftDescriptionTextView)
        setupAsLegendText(rightDescriptionTextView)
        commentField.inject(viewDependencies, colorScheme)
    }
    
    /**
     * Order matters: setupList sets isVerticalLayout and selectedAnswer, which
     * bindDescriptionTexts and bindCommentField then read.
     */
    fun bindData(bindingData: RatingContentBindingData, savedState: Bundle?) {
        this.bindingData = bindingData
        bindHeader()
        setupList(savedState)
        bindDescriptionTexts()
        bindCommentField(savedState)
    }

    private fun bindHeader() {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    private fun setupAsLegendText(textView: TextView) {
        textView.typeface =
            viewDependencies.fontProvider.provideFont(textView.context, FontType.REGULAR)
        textView.setTextColor(colorScheme.answer)
    }

    private fun setupList(savedState: Bundle?) {
        isVerticalLayout = shouldLayoutVertically()
        inflateAnswerContainer()
        // In vertical mode the column shows the answers in reverse order; for answers 1 to 10, 10
        // sits at the top.
        orderedAnswers = if (isVerticalLayout) surveyPoint.answers.asReversed() else surveyPoint.answers
        // Must be set before the items are created, because bindAnswerItem reads it to mark the
        // selected item.
        selectedAnswer = restoreSelectedAnswer(savedState)

        orderedAnswers.forEachIndexed { index, answer ->
            val answerItemView = createAnswerItemView(answer)
            applyHorizontalItemSpacing(answerItemView, index)
            answerContainer.addView(answerItemView)
        }
    }

    private fun inflateAnswerContainer() {
        // Clears the previous container so that a second bindData does not stack item lists.
        answersHost.removeAllViews()

        val layoutId = if (isVerticalLayout) {
            R.layout.view_micro_survey_point_numerical_answers_vertical
        } else {
            R.layout.view_micro_survey_point_numerical_answers_horizontal
        }

        LayoutInflater.from(context).inflate(layoutId, answersHost, true)
        // Both container layouts must use this same id.
        answerContainer = answersHost.findViewById(R.id.view_micro_survey_point_numerical_content_container)
    }

    /**
     * For example, 6 answers on a screen that is not wide give a vertical list; 5 answers, or any
     * count on a wide screen, stay horizontal.
     */
    private fun shouldLayoutVertically(): Boolean {
        return surveyPoint.answers.size > HORIZONTAL_ITEM_COUNT_THRESHOLD &&
                !ScreenUtils.isWideScreen(resources)
    }

    private fun itemLabelId(): Int {
        return if (isVerticalLayout) {
            R.id.item_micro_numerical_vertical_label
        } else {
            R.id.item_micro_numerical_horizontal_label
        }
    }

    private fun createAnswerItemView(answer: QuestionPointAnswer): View {
        val layoutId = if (isVerticalLayout) {
            R.layout.item_micro_numerical_vertical
        } else {
            R.layout.item_micro_numerical_horizontal
        }

        // Inflating with the parent but without attaching yields LinearLayout params, which
        // applyHorizontalItemSpacing casts; the view is added afterwards.
        return LayoutInflater.from(context).inflate(layoutId, answerContainer, false).apply {
            setupAnswerItemView(this)
            bindAnswerItem(this, answer)
        }
    }

    private fun applyHorizontalItemSpacing(itemView: View, index: Int) {
        if (isVerticalLayout) return

        // Uses integer division. With a spacing of 8px, halfSpacing is 4: the first item gets
        // margins 0/4, middle items 4/4 and the last 4/0, so neighbours are 8px apart and the
        // outer edges sit flush. A single answer gets 0/0.
        val halfSpacing = getDimensionPx(R.dimen.talsano_micro_question_numerical_horizontal_item_spacing) / 2
        val startMargin = if (index == 0) 0 else halfSpacing
        val endMargin = if (index == orderedAnswers.lastIndex) 0 else halfSpacing

        (itemView.layoutParams as LinearLayout.LayoutParams).let { params ->
            itemView.layoutParams = params.apply {
                marginStart = startMargin
                marginEnd = endMargin
            }
        }
    }

    private fun setupAnswerItemView(itemView: View) {
        val label = itemView.findViewById<TextView>(itemLabelId())
        label.typeface = viewDependencies.fontProvider.provideFont(itemView.context, FontType.REGULAR)
        label.setTextColor(colorScheme.answer)
    }

    private fun bindAnswerItem(itemView: View, answer: QuestionPointAnswer) {
        val label = itemView.findViewById<TextView>(itemLabelId())
        val isSelected = selectedAnswer == answer
        itemView.isSelected = isSelected
        itemView.background = MicroDrawableFactory.createAnswerItemBackground(
            itemView.context,
            colorScheme,
            isSelected,
        )

        // Vertical mode hides the legends, so the label shows the edge description itself.
        // Horizontal mode shows only the answer text and puts the description in
        // contentDescription for screen readers.
        if (isVerticalLayout) {
            label.text = getLabelTextWithDescription(answer)
        } else {
            label.text = answer.possibleAnswer
            label.contentDescription = getLabelTextWithDescription(answer)
        }

        // Each rebind replaces the previous listener, so an item never carries more than one.
        itemView.setOnClickListener {
            onAnswerItemClick(answer)
        }
    }

    /**
     * If the same answer is tapped again, both rebinds hit the same item and it stays selected.
     * The comment field is rebound with the text stored for the new answer before the listener
     * fires.
     */
    private fun onAnswerItemClick(answer: QuestionPointAnswer) {
        val previouslySelectedAnswer = selectedAnswer
        selectedAnswer = answer

        if (previouslySelectedAnswer != null) {
            rebindAnswerItem(previouslySelectedAnswer)
        }

        rebindAnswerItem(answer)
        rebindCommentField()
        if (isCommentAvailable()) {
            scrollToCommentField()
        }
        onAnswerSelected?.invoke(answer.id)
    }

    private fun rebindAnswerItem(answer: QuestionPointAnswer) {
        // An answer not in the list gives index -1; getChildAt then returns null and nothing is
        // rebound.
        val answerIndex = orderedAnswers.indexOf(answer)
        val answerItemView = answerContainer.getChildAt(answerIndex) ?: return
        bindAnswerItem(answerItemView, answer)
    }

    private fun bindDescriptionTexts() {
        val leftText = surveyPointSettings.leftText.orEmpty()
        val rightText = surveyPointSettings.rightText.orEmpty()

        leftDescriptionTextView.text = leftText
        // Legends appear only in horizontal mode and only when their text is not blank.
        leftDescriptionTextView.isVisible = !isVerticalLayout && leftText.isNotBlank()

        rightDescriptionTextView.text = rightText
        rightDescriptionTextView.isVisible = !isVerticalLayout && rightText.isNotBlank()
    }

    private fun getLabelTextWithDescription(answer: QuestionPointAnswer): String {
        val answerText = answer.possibleAnswer.orEmpty()
        val answers = surveyPoint.answers
        val settings = surveyPointSettings

        // Matches by id against the source order, not the display order. The first answer gets the
        // left text and the last gets the right text, e.g. "1 - Poor". With a single answer, the
        // first branch wins. Blank or missing text leaves just the answer text.
        return when (answer.id) {
            answers.firstOrNull()?.id -> {
                settings.leftText?.takeIf { it.isNotBlank() }
                    ?.let { leftText ->
                        "$answerText - $leftText"
                    } ?: answerText
            }

            answers.lastOrNull()?.id -> {
                settings.rightText?.takeIf { it.isNotBlank() }
                    ?.let { rightText ->
                        "$answerText - $rightText"
                    } ?: answerText
            }

            else -> answerText
        }
    }
    
    private fun bindCommentField(savedState: Bundle?) {
        restoreComments(savedState)
        commentField.setLabel(
            surveyPointSettings.commentLabel,
            surveyPointSettings.isCommentMandatory,
        )
        commentField.setInputHint(
            bindingData.commentHint.ifEmpty {
                resources.getString(R.string.talsano_input_text_placeholder)
            },
        )
        // At bind time, the field shows only when comments are available and the saved state held
        // a selection that still matches an answer.
        commentField.isVisible = isCommentAvailable() && restoreSelectedAnswer(savedState) != null
        commentField.bindTextInput(getCommentFieldText(), ::onCommentChanged)
    }
    
    private fun rebindCommentField() {
        // Loads the comment stored for the newly selected answer, so each answer keeps its own
        // text.
        commentField.bindTextInput(getCommentFieldText(), ::onCommentChanged)
        commentField.isVisible = isCommentAvailable()
        commentField.clearInputFocus()
    }
    
    private fun onCommentChanged(text: String) {
        // The external listener fires only when update reports true; otherwise the text is not
        // forwarded.
        if (comments.update(selectedAnswer?.id, text)) {
            onCommentChanged?.invoke(text)
        }
    }

    private fun restoreSelectedAnswer(savedState: Bundle?): QuestionPointAnswer? {
        // Returns null when there is no bundle, no saved state or no saved id, and also when the
        // saved id matches no current answer.
        val selectedAnswerId = readSavedState(savedState)?.selectedAnswerId ?: return null
        return surveyPoint.answers.firstOrNull { it.id == selectedAnswerId }
    }
    
    private fun restoreComments(savedState: Bundle?) {
        // Without saved state, the store is restored from an empty map.
        comments.restore(readSavedState(savedState)?.commentsByAnswer.orEmpty())
    }

    private fun getCommentFieldText() = comments.textFor(selectedAnswer?.id)

    private fun isCommentAvailable() = surveyPoint.isCommentAvailableFor(selectedAnswer?.id)

    private fun scrollToCommentField() {
        // Automatic scrolling is skipped while TalkBack is on.
        if (AccessibilityUtils.isTalkbackEnabled(context)) return

        // Without a lifecycle owner in the view tree, no scroll is started.
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return

        lifecycleOwner.lifecycleScope.launch {
            // Passes lambdas so the binding data and comment availability are read when the
            // delayed scroll runs, not when it is scheduled.
            commentField.scrollToAfterDelay({ bindingData }, ::isCommentAvailable)
        }
    }

    private fun readSavedState(savedState: Bundle?): RatingContentSavedState? {
        return savedState?.let {
            // API 33 and later read the state through MultipleSurveyBundles; older versions read
            // the parcelable stored under the "SAVED_STATE" key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MultipleSurveyBundles.readRatingSavedState(it) as RatingContentSavedState?
            } else {
                it.getParcelable("SAVED_STATE") as? RatingContentSavedState
            }
        }
    }

    companion object {
        /**
         * Answer counts above this value switch to the vertical layout unless the screen is wide.
         */
        private const val HORIZONTAL_ITEM_COUNT_THRESHOLD = 5
    }
}
