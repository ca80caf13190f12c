/*
 * Renders a rating question as a row or column of shape icons, lets the user pick one, and shows a
 * comment field tied to the picked answer. `inject` must run before `bindData`, because binding
 * reads the color scheme, fonts and dependencies it stores. `bindData` builds the header, answer
 * items, legend texts and comment field, and restores the selection and per-answer comments from a
 * Bundle. A click stores the selection, redraws every item so shapes up to it are filled, and
 * rebinds the comment field to that answer's own stored text. It then reports the answer id
 * through `onAnswerSelected`.
 */
package com.talsano.surveys.presentation.rating.micro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.talsano.surveys.R
import com.talsano.surveys.display.comments.AnswerComments
import com.talsano.surveys.display.comments.scrollToAfterDelay
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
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

internal class MicroSurveyPointShapeContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val questionHeaderView: MicroQuestionHeader
    private val answersHost: FrameLayout
    private val leftDescriptionTextView: TextView
    private val rightDescriptionTextView: TextView
    private val commentField: MicroTalsanoCommentField

    /**
     * Chosen once per `setupList` call; picks the container and item layouts, the item view ids,
     * legend visibility and whether horizontal spacing applies, so it must not change between
     * inflating items and rebinding them.
     */
    private var isVerticalLayout = false
    private lateinit var shapeDrawableLoader: ShapeDrawableLoader
    /**
     * Display order; child i of `answerContainer` always holds `orderedAnswers[i]`, which
     * `rebindAllAnswerItems` relies on.
     */
    private lateinit var orderedAnswers: List<QuestionPointAnswer>
    private lateinit var answerContainer: LinearLayout
    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = bindingData.surveyPoint
    private val surveyPointSettings: SurveyPointShapeSettings
        get() = surveyPoint.settings as SurveyPointShapeSettings
    internal lateinit var bindingData: RatingContentBindingData
    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme

    /**
     * Null means no answer is chosen yet.
     */
    private var selectedAnswer: QuestionPointAnswer? = null
    private val comments = AnswerComments<Long>()
    var onAnswerSelected: ((Long) -> Unit)? = null
    var onCommentChanged: ((String) -> Unit)? = null
    private val commentFieldText: String
        get() = comments.textFor(selectedAnswer?.id)

    init {
        View.inflate(context, R.layout.view_micro_survey_point_shape_content, this)
        questionHeaderView = findViewById(R.id.view_micro_survey_point_shape_content_header)
        answersHost = findViewById(R.id.view_micro_survey_point_shape_content_answers_host)
        leftDescriptionTextView = findViewById(R.id.view_micro_question_legend_label_left)
        rightDescriptionTextView = findViewById(R.id.view_micro_question_legend_label_right)
        commentField = findViewById(R.id.view_micro_survey_point_shape_content_comment_field)
    }

    fun bindData(bindingData: RatingContentBindingData, savedState: Bundle?) {
        this.bindingData = bindingData
        val settings = surveyPointSettings
        // Reads `colorScheme`, so calling this before `inject` fails with an uninitialized
        // lateinit property.
        shapeDrawableLoader = ShapeDrawableLoader(colorScheme, settings.shape)

        bindHeader()
        // Must precede the legend and comment binding, which read `isVerticalLayout` and
        // `selectedAnswer` set here.
        setupList(savedState)
        bindDescriptionTexts()
        bindCommentField(savedState)
    }

    fun inject(
        viewDependencies: ViewDependencies,
        colorScheme: ColorScheme,
    ) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme
        questionHeaderView.inject(viewDependencies, colorScheme)
        // Uses `viewDependencies` and `colorScheme`, so these two calls stay after the assignments
        // above.
        setupAsLegendText(leftDescriptionTextView)
        setupAsLegendText(rightDescriptionTextView)
        commentField.inject(viewDependencies, colorScheme)
    }

    private fun bindHeader() {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    private fun setupList(savedState: Bundle?) {
        isVerticalLayout = shouldLayoutVertically()
        inflateAnswerContainer()

        // Vertical lists are reversed so the last answer sits on top; seven answers on a narrow
        // screen show 7 down to 1.
        orderedAnswers = if (isVerticalLayout) {
            surveyPoint.answers.asReversed()
        } else {
            surveyPoint.answers
        }
        // Restored before items are built so the first binding already marks the selection and
        // fills.
        selectedAnswer = restoreSelectedAnswer(savedState)

        orderedAnswers.forEachIndexed { index, answer ->
            val itemView = createAnswerItemView(answer)
            applyHorizontalItemSpacing(itemView, index)
            answerContainer.addView(itemView)
        }
    }

    private fun bindDescriptionTexts() {
        val leftText = surveyPointSettings.leftText.orEmpty()
        leftDescriptionTextView.text = leftText
        // In vertical mode the legends are hidden because `getLabelTextWithDescription` folds them
        // into the first and last item labels.
        leftDescriptionTextView.isVisible = !isVerticalLayout && leftText.isNotBlank()

        val rightText = surveyPointSettings.rightText.orEmpty()
        rightDescriptionTextView.text = rightText
        rightDescriptionTextView.isVisible = !isVerticalLayout && rightText.isNotBlank()
    }

    private fun bindCommentField(savedState: Bundle?) {
        restoreComments(savedState)
        val settings = surveyPointSettings
        commentField.setLabel(settings.commentLabel, settings.isCommentMandatory)
        // An empty hint falls back to the placeholder string.
        val hintToBind = bindingData.commentHint.takeIf { it.isNotEmpty() } ?: resources.getString(R.string.talsano_input_text_placeholder)
        commentField.setInputHint(hintToBind)
        // Visible only if comments are allowed for the restored selection and a saved selection
        // still matches an answer.
        commentField.isVisible = isCommentAvailable() && restoreSelectedAnswer(savedState) != null
        commentField.bindTextInput(commentFieldText) { commentText -> onCommentChanged(commentText) }
    }

    private fun createAnswerItemView(answer: QuestionPointAnswer): View {
        val layoutRes = if (isVerticalLayout) {
            R.layout.item_micro_shape_vertical
        } else {
            R.layout.item_micro_shape_horizontal
        }
        // Inflated against the container without attaching, so the item gets the
        // `LinearLayout.LayoutParams` that `applyHorizontalItemSpacing` casts to.
        return LayoutInflater.from(context).inflate(layoutRes, answerContainer, false).apply {
            setupAnswerItemView(this)
            bindAnswerItem(this, answer)
        }
    }

    private fun setupAnswerItemView(itemView: View) {
        val labelView = itemView.findViewById<TextView>(itemLabelId())
        labelView.typeface = viewDependencies.fontProvider.provideFont(itemView.context, FontType.REGULAR)
        labelView.setTextColor(colorScheme.answer)
        itemView.background = if (isVerticalLayout) {
            MicroDrawableFactory.createAnswerItemBackground(itemView.context, colorScheme, false)
        } else {
            MicroDrawableFactory.createFocusBorderBackground(itemView.context)
        }
    }

    private fun bindAnswerItem(itemView: View, answer: QuestionPointAnswer) {
        val imageView = itemView.findViewById<ImageView>(itemImageId())
        val labelView = itemView.findViewById<TextView>(itemLabelId())
        val isSelected = selectedAnswer == answer
        itemView.isSelected = isSelected
        // Shapes up to and including the selected answer are drawn filled.
        val shouldMarkAsFilled = surveyPoint.answers.indexOf(answer) <= surveyPoint.answers.indexOf(selectedAnswer)
        imageView.background = shapeDrawableLoader.getShapeDrawable(
            itemView.context,
            shouldMarkAsFilled,
        )
        // Vertical labels show the legend text inline; horizontal labels keep the short answer and
        // put the legend only in the content description for screen readers.
        if (isVerticalLayout) {
            labelView.text = getLabelTextWithDescription(answer)
        } else {
            labelView.text = answer.possibleAnswer
            labelView.contentDescription = getLabelTextWithDescription(answer)
        }
        // Replaced on every rebind, so each item keeps exactly one listener.
        itemView.setOnClickListener { onAnswerItemClick(answer) }
    }

    private fun onAnswerItemClick(answer: QuestionPointAnswer) {
        // The selection is set first, because the item rebind, the comment rebind and
        // `isCommentAvailable` all read it; the callback fires last.
        selectedAnswer = answer
        rebindAllAnswerItems()
        rebindCommentField()
        if (isCommentAvailable()) {
            scrollToCommentField()
        }
        onAnswerSelected?.invoke(answer.id)
    }

    private fun onCommentChanged(text: String) {
        // The outer callback fires only when `update` returns true.
        if (comments.update(selectedAnswer?.id, text)) {
            onCommentChanged?.invoke(text)
        }
    }

    private fun rebindAllAnswerItems() {
        // `getChildAt` returns null for a missing index, and that item is then skipped.
        orderedAnswers.forEachIndexed { i, answer ->
            answerContainer.getChildAt(i)?.let { bindAnswerItem(it, answer) }
        }
    }

    private fun rebindCommentField() {
        // Rebinds to the newly selected answer's stored text and drops focus, so typing does not
        // continue into the previous answer's comment.
        commentField.bindTextInput(commentFieldText) { commentText -> onCommentChanged(commentText) }
        commentField.isVisible = isCommentAvailable()
        commentField.clearInputFocus()
    }

    private fun getLabelTextWithDescription(answer: QuestionPointAnswer): String {
        val answerText = answer.possibleAnswer.orEmpty()
        val firstAnswerId = surveyPoint.answers.firstOrNull()?.id
        val lastAnswerId = surveyPoint.answers.lastOrNull()?.id
        val settings = surveyPointSettings

        // If there is one answer, it is both first and last and the left text wins. For example,
        // answer "1" with left text "Poor" yields "1 - Poor"; blank or missing texts leave just
        // the answer text.
        return when (answer.id) {
            firstAnswerId -> settings.leftText?.takeIf { it.isNotBlank() }
            lastAnswerId -> settings.rightText?.takeIf { it.isNotBlank() }
            else -> null
        }?.let { qualifiedDescription ->
            "$answerText - $qualifiedDescription"
        } ?: answerText
    }

    private fun restoreSelectedAnswer(savedState: Bundle?): QuestionPointAnswer? {
        val savedStateData = readSavedState(savedState) ?: return null

        // A saved id that matches no current answer yields null.
        return surveyPoint.answers.firstOrNull { it.id == savedStateData.selectedAnswerId }
    }

    private fun restoreComments(savedState: Bundle?) {
        val commentsByAnswer = readSavedState(savedState)?.commentsByAnswer.orEmpty()
        comments.restore(commentsByAnswer)
    }

    private fun scrollToCommentField() {
        // No auto-scroll while TalkBack is on.
        if (AccessibilityUtils.isTalkbackEnabled(context)) {
            return
        }
        // Without a lifecycle owner in the view tree, nothing launches and no scroll happens.
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            commentField.scrollToAfterDelay({ bindingData }, ::isCommentAvailable)
        }
    }

    private fun applyHorizontalItemSpacing(itemView: View, index: Int) {
        if (isVerticalLayout) {
            return
        }
        // Half the gap goes on each side. A 16px dimen gives 8px per side, so neighbors sit 16px
        // apart and the outer edges get 0.
        val sideSpacing = getDimensionPx(R.dimen.talsano_micro_question_shape_horizontal_item_spacing) / 2
        val leftSpacing = if (index == 0) 0 else sideSpacing
        val rightSpacing = if (index == orderedAnswers.lastIndex) 0 else sideSpacing
        val layoutParams = itemView.layoutParams as LinearLayout.LayoutParams
        // Top and bottom margins are read and written back unchanged; only the start and end
        // margins change.
        val topMargin = layoutParams.topMargin
        val bottomMargin = layoutParams.bottomMargin
        layoutParams.marginStart = leftSpacing
        layoutParams.topMargin = topMargin
        layoutParams.marginEnd = rightSpacing
        layoutParams.bottomMargin = bottomMargin
        itemView.layoutParams = layoutParams
    }

    // Vertical layout is used when there are more answers than the threshold and the screen is not wide.
    private fun shouldLayoutVertically(): Boolean =
        surveyPoint.answers.size > HORIZONTAL_ITEM_COUNT_THRESHOLD && !ScreenUtils.isWideScreen(resources)

    /**
     * Comment availability depends on the selected id, so it changes after each click.
     */
    private fun isCommentAvailable(): Boolean =
        surveyPoint.isCommentAvailableFor(selectedAnswer?.id)

    private fun inflateAnswerContainer() {
        val layoutRes = if (isVerticalLayout) {
            R.layout.view_micro_survey_point_shape_answers_vertical
        } else {
            R.layout.view_micro_survey_point_shape_answers_horizontal
        }
        // Clears any earlier container so a second `bindData` does not stack answer lists.
        answersHost.removeAllViews()
        LayoutInflater.from(context).inflate(layoutRes, answersHost, true)
        // Both container layouts use the same id, so one lookup serves either mode.
        answerContainer = answersHost.findViewById(R.id.view_micro_survey_point_shape_content_container)
    }

    private fun setupAsLegendText(textView: TextView) {
        textView.typeface = viewDependencies.fontProvider.provideFont(textView.context, FontType.REGULAR)
        textView.setTextColor(colorScheme.answer)
    }

    private fun readSavedState(savedState: Bundle?): RatingContentSavedState? {
        if (savedState == null) return null
        // API 33 and up uses the typed lookup; older versions use the untyped call with a safe
        // cast, so a wrong type yields null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedState.getParcelable("SAVED_STATE", RatingContentSavedState::class.java)
        } else {
            savedState.getParcelable<Parcelable?>("SAVED_STATE") as? RatingContentSavedState
        }
    }

    companion object {
        /**
         * Five or fewer answers always lay out horizontally; six or more switch to vertical on
         * screens that are not wide.
         */
        private const val HORIZONTAL_ITEM_COUNT_THRESHOLD = 5
    }

    /**
     * Must match the layout chosen in `createAnswerItemView` for the current `isVerticalLayout`,
     * or `findViewById` returns null.
     */
    private fun itemImageId(): Int =
        if (isVerticalLayout) {
            R.id.item_micro_shape_vertical_image
        } else {
            R.id.item_micro_shape_horizontal_image
        }

    private fun itemLabelId(): Int =
        if (isVerticalLayout) {
            R.id.item_micro_shape_vertical_label
        } else {
            R.id.item_micro_shape_horizontal_label
        }
}
