/*
 * Renders one NPS survey question: a header, a grid of answer buttons in one of three
 * arrangements, left and right legend labels and an optional comment field. inject must be called
 * before bindData, because item styling reads the color scheme and font provider that inject
 * stores in lateinit fields. bindData picks the answer style from settings and screen width,
 * inflates the matching container and builds one item view per answer option, kept in
 * answerItemViews. It also restores the selection and comments from a saved Bundle. A click
 * changes selectedAnswer, rebinds the old and new items, switches the comment field to the text
 * kept for that answer and reports through onAnswerSelected, while comment edits are reported
 * through onCommentChanged.
 */
package com.talsano.surveys.presentation.nps.micro

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.talsano.surveys.R
import com.talsano.surveys.display.comments.AnswerComments
import com.talsano.surveys.display.comments.scrollToAfterDelay
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.questions.nps.isCommentAvailableFor
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.utils.extensions.getDimensionPx
import com.talsano.surveys.utils.extensions.setTextOrHide

import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

internal class MicroSurveyPointNpsContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private lateinit var bindingData: BindingData
    private lateinit var answerStyle: NpsAnswerStyle
    /**
     * Null until the user picks an answer or a saved state supplies one; it is the key for both
     * item highlighting and the comment text shown.
     */
    private var selectedAnswer: TalsanoNpsAnswerOption? = null
    /**
     * Comments are keyed by the answer's numeric value, so each answer keeps its own text when the
     * user switches between answers.
     */
    private val comments = AnswerComments<Int>()

    private val surveyPoint: SurveyNpsSurveyPoint
        get() = bindingData.surveyPoint

    private val surveyPointSettings: SurveyNpsPointSettings
        get() = surveyPoint.settings

    /**
     * Lets a click rebind only the previously and newly selected items instead of rebuilding the
     * whole list; it is cleared whenever the container is re-inflated.
     */
    private val answerItemViews = mutableMapOf<TalsanoNpsAnswerOption, View>()

    /**
     * Kotlin runs initializers in declaration order, so this inflation must stay above the
     * findViewById properties below or they would find no views.
     */
    init {
        View.inflate(context, R.layout.view_micro_survey_point_nps_content, this)
    }

    private val questionHeaderView: MicroQuestionHeader =
        findViewById(R.id.view_micro_survey_point_nps_content_header)
    private val answersHost: FrameLayout =
        findViewById(R.id.view_micro_survey_point_nps_content_answers_host)
    private val leftDescriptionTextView: TextView =
        findViewById(R.id.view_micro_question_legend_label_left)
    private val rightDescriptionTextView: TextView =
        findViewById(R.id.view_micro_question_legend_label_right)
    private val commentField: MicroTalsanoCommentField =
        findViewById(R.id.view_micro_survey_point_nps_content_comment_field)

    var onAnswerSelected: ((TalsanoNpsAnswerOption) -> Unit)? = null
    var onCommentChanged: ((String) -> Unit)? = null

    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme

    /**
     * Order matters: setupList sets answerStyle and selectedAnswer, which bindDescriptionTexts and
     * bindCommentField then read.
     */
    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        this.bindingData = bindingData

        bindHeader()
        setupList(savedState)
        bindDescriptionTexts()
        bindCommentField(savedState)
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme

        questionHeaderView.inject(viewDependencies, colorScheme)
        commentField.inject(viewDependencies, colorScheme)

        // Legend styling runs here rather than in bindData because it needs colorScheme and the
        // font provider, which exist only from this point on.
        setupAsLegendText(leftDescriptionTextView)
        setupAsLegendText(rightDescriptionTextView)
    }

    private fun bindHeader() {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    private fun setupList(savedState: Bundle?) {
        // The style is resolved again on every bind, so a rebind after a screen-width change can
        // swap the container layout.
        answerStyle = resolveAnswerStyle()
        selectedAnswer = restoreSelectedAnswer(savedState)

        inflateAnswerContainer()
        answerItemViews.clear()

        when (answerStyle) {
            NpsAnswerStyle.Vertical -> setupVerticalItems()
            NpsAnswerStyle.Horizontal -> setupHorizontalItems()
            NpsAnswerStyle.PortraitHorizontal -> setupPortraitHorizontalItems()
        }
    }

    /**
     * Builds one row for the portrait two-row layout: each button label is forced to a square of
     * itemSizePx, and the first item gets rowStartIndent as its start margin while the later ones
     * get innerSpacingPx.
     */
    private fun createPortraitRow(
        items: List<TalsanoNpsAnswerOption>,
        itemMetrics: MicroNpsUtils.NpsItemMetrics,
        rowStartIndent: Int,
    ): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        items.forEachIndexed { index, answer ->
            val itemView = createAnswerItemView(answer)
            val valueLabel = itemView.findViewById<TextView>(answerStyle.itemTemplate.labelId)

            valueLabel.layoutParams = valueLabel.layoutParams.apply {
                width = itemMetrics.itemSizePx
                height = itemMetrics.itemSizePx
            }

            val startSpacing = if (index == 0) rowStartIndent else itemMetrics.innerSpacingPx
            // The cast holds because createAnswerItemView inflates against answerContainer, a
            // LinearLayout, which gives the item LinearLayout.LayoutParams.
            itemView.layoutParams = (itemView.layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = startSpacing
                marginEnd = 0
            }

            row.addView(itemView)
            answerItemViews[answer] = itemView
        }

        return row
    }

    private fun setupVerticalItems() {
        // Entries are reversed, so the vertical list shows the last-declared option at the top and
        // Zero at the bottom.
        TalsanoNpsAnswerOption.entries.reversed().forEach { answer ->
            val itemView = createAnswerItemView(answer)
            answerContainer.addView(itemView)
            answerItemViews[answer] = itemView
        }
    }

    private fun setupHorizontalItems() {
        val answers = TalsanoNpsAnswerOption.entries
        // Half the spacing goes on each side of a gap, so neighbouring items end up the full
        // dimension apart. For example, a 12px dimension gives 6px per side, and the outer edges
        // of the first and last items get 0.
        val spacingPx = getDimensionPx(R.dimen.talsano_micro_question_nps_horizontal_item_spacing) / 2

        answers.forEachIndexed { index, answer ->
            val itemView = createAnswerItemView(answer)
            itemView.layoutParams = (itemView.layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = if (index == 0) 0 else spacingPx
                marginEnd = if (index == answers.lastIndex) 0 else spacingPx
            }
            answerContainer.addView(itemView)
            answerItemViews[answer] = itemView
        }
    }

    private fun setupPortraitHorizontalItems() {
        val screenWindowWidthPx = resolveScreenWidth()
        val itemMetrics = MicroNpsUtils.computePortraitHorizontalSizes(context, screenWindowWidthPx)
        val answers = TalsanoNpsAnswerOption.entries
        // The top row takes the first PORTRAIT_TOP_ROW_SIZE entries and the bottom row takes the
        // rest.
        val topRowAnswers = answers.subList(0, PORTRAIT_TOP_ROW_SIZE)
        val bottomRowAnswers = answers.subList(PORTRAIT_TOP_ROW_SIZE, answers.size)

        // Second row is staggered by exactly half of the regular horizontal step.
        // Step = button width + inner spacing, so half-step = (width + spacing) / 2.
        val bottomRowIndent = (itemMetrics.itemSizePx + itemMetrics.innerSpacingPx) / 2
        // For example, with itemSizePx 40 and innerSpacingPx 8, the indent is (40 + 8) / 2 = 24px,
        // so each bottom button sits centred under a gap in the top row.
        val topRow = createPortraitRow(topRowAnswers, itemMetrics, 0)
        val bottomRow = createPortraitRow(bottomRowAnswers, itemMetrics, bottomRowIndent)

        topRow.layoutParams = (topRow.layoutParams as LinearLayout.LayoutParams).apply {
            bottomMargin = itemMetrics.innerSpacingPx
        }
        bottomRow.layoutParams = (bottomRow.layoutParams as LinearLayout.LayoutParams).apply {
            bottomMargin = itemMetrics.innerSpacingPx
        }

        answerContainer.addView(topRow)
        answerContainer.addView(bottomRow)
    }

    private fun resolveAnswerStyle(): NpsAnswerStyle {
        // A null layout in the settings falls back to AnswerLayout.Default before it is combined
        // with the wide-screen flag.
        val answersLayout = surveyPointSettings.answersLayout ?: AnswerLayout.Default
        val isWideScreen = ScreenUtils.isWideScreen(resources)
        return NpsAnswerStyle.fromLayoutAndScreenWidth(answersLayout, isWideScreen)
    }

    private fun resolveScreenWidth(): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return ScreenUtils.getScreenWidth(windowManager)
    }

    private fun inflateAnswerContainer() {
        val answerContainerLayoutId = when (answerStyle) {
            NpsAnswerStyle.Vertical -> R.layout.view_micro_survey_point_nps_answers_vertical
            NpsAnswerStyle.Horizontal -> R.layout.view_micro_survey_point_nps_answers_horizontal
            NpsAnswerStyle.PortraitHorizontal -> R.layout.view_micro_survey_point_nps_answers_portrait_horizontal
        }

        // Removing the old container first keeps a repeated bindData from stacking a second answer
        // container in the host.
        answersHost.removeAllViews()
        LayoutInflater.from(context).inflate(answerContainerLayoutId, answersHost, true)
        // The lateinit answerContainer is assigned here, and every createAnswerItemView call
        // relies on this having run first.
        answerContainer = answersHost.findViewById(R.id.view_micro_survey_point_nps_content_container)
    }

    private fun createAnswerItemView(answer: TalsanoNpsAnswerOption): View {
        val inflater = LayoutInflater.from(context)
        // Passing answerContainer as the parent with attachToRoot false gives the item the
        // container's layout params without adding it yet, so the caller can adjust its margins
        // before addView.
        val itemView = inflater.inflate(
            answerStyle.itemTemplate.layoutRes,
            answerContainer,
            false,
        )

        setupAnswerItemView(itemView)
        bindAnswerItem(itemView, answer)

        return itemView
    }

    private fun setupAnswerItemView(itemView: View) {
        val label = itemView.findViewById<TextView>(answerStyle.itemTemplate.labelId)
        label.typeface = provideFont(FontType.REGULAR)
        label.setTextColor(colorScheme.answer)
    }

    private fun bindAnswerItem(itemView: View, answer: TalsanoNpsAnswerOption) {
        val label = itemView.findViewById<TextView>(answerStyle.itemTemplate.labelId)
        // The background drawable is rebuilt from the selected flag on every bind, and this is how
        // a click moves the highlight.
        val isSelected = selectedAnswer == answer

        itemView.isSelected = isSelected
        itemView.background = MicroDrawableFactory.createAnswerItemBackground(
            itemView.context,
            colorScheme,
            isSelected,
        )

        // When the template keeps the number alone as visible text, the longer description goes
        // only to contentDescription so screen readers still announce it.
        if (answerStyle.itemTemplate.useContentDescriptionForLabel) {
            label.text = answer.value.toString()
            label.contentDescription = getLabelTextWithDescription(answer)
        } else {
            label.text = getLabelTextWithDescription(answer)
        }

        // The listener is replaced on each rebind and captures this item's answer.
        itemView.setOnClickListener {
            onAnswerItemClick(answer)
        }
    }

    private fun onAnswerItemClick(answer: TalsanoNpsAnswerOption) {
        val oldSelectedAnswer = selectedAnswer
        selectedAnswer = answer

        // The old item is rebound first so it loses its highlight. Selecting the same answer again
        // just rebinds that one item twice.
        if (oldSelectedAnswer != null) {
            rebindAnswerItem(oldSelectedAnswer)
        }
        rebindAnswerItem(answer)

        // Rebinding loads the comment stored under the new answer's value, so switching answers
        // shows that answer's own comment.
        rebindCommentField()

        if (isCommentAvailable()) {
            scrollToCommentField()
        }

        // Reported last, so listeners see the view already updated.
        onAnswerSelected?.invoke(answer)
    }

    private fun rebindAnswerItem(answer: TalsanoNpsAnswerOption) {
        // An answer without a registered view is skipped instead of throwing.
        val itemView = answerItemViews[answer] ?: return
        bindAnswerItem(itemView, answer)
    }

    private fun bindCommentField(savedState: Bundle?) {
        restoreComments(savedState)

        commentField.setLabel(
            surveyPointSettings.commentLabel,
            surveyPointSettings.isCommentMandatory,
        )

        val hint = bindingData.commentHint
            .ifEmpty { resources.getString(R.string.talsano_input_text_placeholder) }
        commentField.setInputHint(hint)

        // On first display the field shows only if a saved selection exists and comments are
        // allowed for the current selection. Without saved state it stays hidden until the first
        // click.
        val selectedAnswerFromSaved = restoreSelectedAnswer(savedState)
        commentField.isVisible = isCommentAvailable() && selectedAnswerFromSaved != null

        commentField.bindTextInput(
            getCommentFieldText(),
            ::onCommentTextChanged,
        )
    }

    private fun rebindCommentField() {
        commentField.bindTextInput(
            getCommentFieldText(),
            ::onCommentTextChanged,
        )

        // After a click, visibility depends only on whether the settings allow a comment for the
        // new answer. Focus is cleared so the keyboard does not stay attached to the previous
        // answer's text.
        commentField.isVisible = isCommentAvailable()
        commentField.clearInputFocus()
    }

    private fun getCommentFieldText(): String {
        // A null selection passes null to textFor, so text typed before any answer is picked is
        // stored under that null key.
        return comments.textFor(selectedAnswer?.value)
    }

    internal fun onCommentTextChanged(value: String) {
        // The callback fires only when update reports a real change, which avoids echoes when
        // bindTextInput sets the same text again.
        val textChanged = comments.update(selectedAnswer?.value, value)

        if (textChanged) {
            onCommentChanged?.invoke(value)
        }
    }

    private fun scrollToCommentField() {
        // The automatic scroll runs only when isTalkbackEnabled returns false. If the view has no
        // lifecycle owner, no scroll is launched.
        if (!AccessibilityUtils.isTalkbackEnabled(context)) {
            findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                commentField.scrollToAfterDelay(
                    { bindingData },
                    ::isCommentAvailable,
                )
            }
        }
    }

    private fun bindDescriptionTexts() {
        // Missing settings text is passed as an empty string, and the answer style decides what
        // the legend finally shows.
        val leftDescription = answerStyle.getLeftDescription(
            context,
            surveyPointSettings.textOnTheLeft ?: "",
        )
        leftDescriptionTextView.setTextOrHide(leftDescription)

        val rightDescription = answerStyle.getRightDescription(
            context,
            surveyPointSettings.textOnTheRight ?: "",
        )
        rightDescriptionTextView.setTextOrHide(rightDescription)
    }

    private fun setupAsLegendText(textView: TextView) {
        textView.typeface = provideFont(FontType.REGULAR)
        textView.setTextColor(colorScheme.answer)
    }

    private fun restoreSelectedAnswer(savedState: Bundle?): TalsanoNpsAnswerOption? {
        return readSavedState(savedState)?.selectedAnswer
    }

    private fun restoreComments(savedState: Bundle?) {
        // With no saved state, the comments are restored from an empty map.
        comments.restore(readSavedState(savedState)?.commentsByAnswer.orEmpty())
    }

    private fun getLabelTextWithDescription(answer: TalsanoNpsAnswerOption): String {
        val baseText = answer.value.toString()

        // Only Zero and Ten get the legend text appended, and only when it is not blank. For
        // example, an answer whose value is 0 with left text "Not likely" becomes "0 - Not
        // likely"; a blank text leaves just "0".
        return when (answer) {
            TalsanoNpsAnswerOption.Zero ->
                surveyPointSettings.textOnTheLeft
                    ?.takeIf(String::isNotBlank)
                    ?.let { "$baseText - $it" }
                    ?: baseText

            TalsanoNpsAnswerOption.Ten ->
                surveyPointSettings.textOnTheRight
                    ?.takeIf(String::isNotBlank)
                    ?.let { "$baseText - $it" }
                    ?: baseText

            else -> baseText
        }
    }

    private fun readSavedState(savedState: Bundle?): SavedState? {
        if (savedState == null) return null

        // From API 33 the typed getParcelable overload is used; older versions use the deprecated
        // untyped call. In both cases the as? cast below yields null for a missing or mismatched
        // entry.
        val value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedState.getParcelable(SAVED_STATE, SavedState::class.java)
        } else {
            @Suppress("DEPRECATION")
            savedState.getParcelable<Parcelable>(
                SAVED_STATE,
            )
        }
        return value as? SavedState
    }

    private fun provideFont(fontType: FontType): Typeface {
        // Falls back to Typeface.DEFAULT when the font provider returns null.
        return viewDependencies.fontProvider.provideFont(context, fontType) ?: Typeface.DEFAULT
    }

    internal fun isCommentAvailable(): Boolean {
        return surveyPointSettings.isCommentAvailableFor(selectedAnswer?.value)
    }

    /**
     * Input supplied by the caller for each bind; surveyPoint supplies the settings read
     * throughout the view.
     */
    data class BindingData(
        val surveyPoint: SurveyNpsSurveyPoint,
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val commentHint: String,
    )

    /**
     * Parcelable snapshot read from the Bundle under SAVED_STATE, holding the selected answer and
     * the comments keyed by answer value.
     */
    @Parcelize
    data class SavedState(
        val selectedAnswer: TalsanoNpsAnswerOption?,
        val commentsByAnswer: Map<Int, String>,
        val wasAnswerWithCommentSelectedFirst: Boolean,
    ) : Parcelable

    private lateinit var answerContainer: LinearLayout

    companion object {
        /**
         * Number of options placed in the top row of the portrait layout; the remaining options
         * fill the bottom row.
         */
        private const val PORTRAIT_TOP_ROW_SIZE = 6
        /**
         * Bundle key under which readSavedState expects the SavedState parcelable.
         */
        const val SAVED_STATE = "SAVED_STATE"
    }
}
