/*
 * Shows one survey question as a row of tappable smiley icons, with left and right legend labels
 * and an optional comment field. The host calls inject to supply fonts and colors, then bindData.
 * bindData rebuilds the icon views inside the ConstraintLayout, links them into a chain with a
 * ConstraintSet, and restores the selection and per-answer comments from a saved Bundle. Tapping
 * an icon enlarges it, makes it fully opaque, dims the others, rebinds the comment field for that
 * answer and reports the answer id through onAnswerSelected. Comment edits are stored per answer
 * id and forwarded through onCommentChanged when the store reports a change.
 */
package com.talsano.surveys.presentation.smileyscale.micro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.talsano.surveys.R
import com.talsano.surveys.display.comments.AnswerComments
import com.talsano.surveys.display.comments.scrollToAfterDelay
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.smileyscale.SmileyScaleUtils
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.utils.extensions.getDimensionPx
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

internal class MicroSurveyPointSmileyScaleContentView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : FrameLayout(context, attrs, defStyleAttr) {
        // Inputs for one bind: the question, its header data, and a comment hint that falls back
        // to a string resource when empty.
        data class BindingData(
            val surveyPoint: SurveyQuestionSurveyPoint,
            val questionHeaderBindingData: QuestionHeaderBindingData,
            val commentHint: String,
        )

        companion object {
            const val SAVED_STATE = "SAVED_STATE"
            /**
             * Selected icons are drawn at 1.3 times size with imageAlpha 255, and the rest at
             * normal size with imageAlpha 199 of 255, which is about 78 percent opaque.
             */
            private const val DEFAULT_ICON_SCALE = 1f
            private const val SELECTED_ICON_SCALE = 1.3f
            private const val NOT_SELECTED_ICON_ALPHA = 199
            private const val SELECTED_ICON_ALPHA = 255
        }

        // Set by bindData. The surveyPoint and surveyPointSettings getters read through it, so
        // calling them earlier throws UninitializedPropertyAccessException.
        private lateinit var bindingData: BindingData
        private val surveyPoint: SurveyQuestionSurveyPoint
            get() = bindingData.surveyPoint
        // The unchecked cast throws ClassCastException if the question's settings are of another
        // type.
        private val surveyPointSettings: SurveyPointSmileyScaleSettings
            get() = surveyPoint.settings as SurveyPointSmileyScaleSettings
        // Holds comment text keyed by answer id, so switching answers shows the text typed for
        // that answer.
        private val comments = AnswerComments<Long>()
        private lateinit var colorScheme: ColorScheme
        private lateinit var viewDependencies: ViewDependencies
        private var selectedAnswer: QuestionPointAnswer? = null
        // Each icon is paired with its possibleAnswer text, in the same order as
        // surveyPoint.answers. updateSelectedAnswer relies on that order to match icons to answers
        // by index.
        private var smileyOptions: List<Pair<ImageView, String>> = emptyList()

        // Generated once per view instance, so every rebind reuses the same barrier id in the
        // ConstraintSet.
        private var barrierId = View.generateViewId()

        private val containerView: ConstraintLayout
        private val questionHeaderView: MicroQuestionHeader
        private val leftDescriptionTextView: TextView
        private val rightDescriptionTextView: TextView
        private val commentField: MicroTalsanoCommentField

        init {
            val view = inflate(context, R.layout.view_micro_survey_point_smiley_content, this)
            containerView = view.findViewById(R.id.view_micro_survey_point_smiley_content_container)
            questionHeaderView = view.findViewById(R.id.view_micro_survey_point_smiley_content_header)
            leftDescriptionTextView = view.findViewById(R.id.view_micro_question_legend_label_left)
            rightDescriptionTextView = view.findViewById(R.id.view_micro_question_legend_label_right)
            commentField = view.findViewById(R.id.view_micro_survey_point_smiley_content_comment_field)
        }

        // Creates one square icon per answer, sized from a dimension resource, and adds it to the
        // container. Returns the generated ids in answer order for the constraint code, or an
        // empty array when there are no answers.
        private fun addIconViews(): IntArray {
            val answers = surveyPoint.answers
            val size = answers.size
            val iconSize = getDimensionPx(R.dimen.talsano_micro_question_smiley_scale_icon_size)
            val options = mutableListOf<Pair<ImageView, String>>()
            val ids = IntArray(answers.size)

            answers.forEachIndexed { index, answer ->
                val possibleAnswer = answer.possibleAnswer ?: ""
                val imageView = createSmileyImageView(possibleAnswer, size, answer)
                containerView.addView(imageView, ConstraintLayout.LayoutParams(iconSize, iconSize))
                options.add(imageView to possibleAnswer)
                ids[index] = imageView.id
            }

            smileyOptions = options
            return ids
        }

        // Comments must be restored before bindTextInput reads getCommentFieldText. bindData has
        // already set selectedAnswer at this point. The field is shown only when a comment is
        // allowed for that answer and the saved state names an answer that still exists.
        private fun bindCommentField(savedState: Bundle?) {
            restoreComments(savedState)
            commentField.setLabel(surveyPointSettings.commentLabel, surveyPointSettings.isCommentMandatory)
            val commentHint = bindingData.commentHint.ifEmpty { resources.getString(R.string.talsano_input_text_placeholder) }
            commentField.setInputHint(commentHint)
            commentField.isVisible = isCommentAvailable() && restoreSelectedAnswer(savedState) != null
            commentField.bindTextInput(getCommentFieldText(), ::onCommentChanged)
        }

        private fun bindHeader() {
            questionHeaderView.bindData(bindingData.questionHeaderBindingData)
        }

        // Links the ids into a chain. For three ids A, B and C, A's start meets the parent's
        // start, A and B and then B and C are joined end to start in both directions, and C's end
        // meets the parent's end. ConstraintLayout reads the chain style from the head, so it is
        // set on the first id and skipped for an empty array.
        private fun constrainHorizontalChain(
            constraintSet: ConstraintSet,
            iconIds: IntArray,
            chainStyle: Int,
        ) {
            for (i in iconIds.indices) {
                constraintSet.connect(
                    iconIds[i],
                    ConstraintSet.START,
                    if (i == 0) ConstraintSet.PARENT_ID else iconIds[i - 1],
                    if (i == 0) ConstraintSet.START else ConstraintSet.END,
                )
                constraintSet.connect(
                    iconIds[i],
                    ConstraintSet.END,
                    if (i == (iconIds.size - 1)) ConstraintSet.PARENT_ID else iconIds[i + 1],
                    if (i == (iconIds.size - 1)) ConstraintSet.END else ConstraintSet.START,
                )
            }
            if (iconIds.isNotEmpty()) {
                constraintSet.setHorizontalChainStyle(iconIds.first(), chainStyle)
            }
        }

        private fun constrainIconPositions(
            constraintSet: ConstraintSet,
            iconIds: IntArray,
            iconTopMargin: Int,
            iconSpacing: Int,
            chainStyle: Int,
        ) {
            // Each icon hangs below the header with the given top margin and gets equal start and
            // end margins, so two neighbours sit 2 × iconSpacing apart.
            iconIds.forEach { iconId ->
                constraintSet.connect(iconId, ConstraintSet.TOP, R.id.view_micro_survey_point_smiley_content_header, ConstraintSet.BOTTOM, iconTopMargin)
                constraintSet.setMargin(iconId, ConstraintSet.START, iconSpacing)
                constraintSet.setMargin(iconId, ConstraintSet.END, iconSpacing)
            }
            constrainHorizontalChain(constraintSet, iconIds, chainStyle)
        }

        private fun constrainIcons(iconIds: IntArray) {
            // Three-option scales and wide screens pack the icons together with spacing margins.
            // Otherwise the icons spread to the container edges with zero margins.
            val isWideIconSpacing = SmileyScaleUtils.isThreeOptionsSmileyScale(surveyPoint.answers.size) || ScreenUtils.isWideScreen(resources)
            val iconTopMargin =
                getDimensionPx(R.dimen.talsano_micro_question_smiley_scale_spacing_between_question_and_icons)
            val iconSpacing =
                if (isWideIconSpacing) {
                    getDimensionPx(R.dimen.talsano_micro_question_smiley_scale_spacing_between_icons)
                } else {
                    0
                }
            val chainStyle =
                if (isWideIconSpacing) {
                    ConstraintSet.CHAIN_PACKED
                } else {
                    ConstraintSet.CHAIN_SPREAD_INSIDE
                }

            // Cloning copies the constraints already in the container, so the header and legend
            // layout from the XML stays in place when the set is applied.
            val constraintSet =
                ConstraintSet().apply {
                    clone(containerView)
                }

            constrainIconPositions(constraintSet, iconIds, iconTopMargin, iconSpacing, chainStyle)
            // The legend is constrained after the icons so its barrier refers to the ids just
            // added.
            constrainLegendBelowIcons(constraintSet, iconIds)

            constraintSet.applyTo(containerView)
        }

        private fun constrainLegendBelowIcons(
            constraintSet: ConstraintSet,
            iconIds: IntArray,
        ) {
            // Barrier below the lowest icon keeps the legend under all of them
            constraintSet.createBarrier(barrierId, Barrier.BOTTOM, 0, *iconIds)
            constraintSet.connect(
                R.id.view_micro_survey_point_smiley_content_legend,
                ConstraintSet.TOP,
                barrierId,
                ConstraintSet.BOTTOM,
            )
        }

        // Removing the previous icons first keeps a rebind from stacking a second row of views in
        // the container.
        private fun createSmileyIcons() {
            removeOldIcons()
            val iconIds = addIconViews()
            constrainIcons(iconIds)
        }

        private fun createSmileyImageView(
            possibleAnswer: String,
            answerCount: Int,
            answer: QuestionPointAnswer,
        ): ImageView {
            val scaleStyle = surveyPointSettings.scaleStyle
            // Each icon gets a fresh view id for the ConstraintSet and is focusable with a focus
            // border. Its image, tint and spoken description come from SmileyScaleUtils, based on
            // its answer text, the answer count and the scale style.
            return AppCompatImageView(context, null).apply {
                id = View.generateViewId()
                isFocusable = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                background = MicroDrawableFactory.createFocusBorderBackground(context)
                setImageResource(SmileyScaleUtils.getDrawableRes(possibleAnswer, answerCount, scaleStyle.type))
                colorFilter = SmileyScaleUtils.createScaleStyleColorFilter(scaleStyle.type, scaleStyle.color)
                contentDescription = SmileyScaleUtils.getContentDescription(context, possibleAnswer)
                setOnClickListener { onAnswerSelected(answer) }
            }
        }

        // With no selected answer, a null id is passed to the comment store.
        private fun getCommentFieldText(): String = comments.textFor(selectedAnswer?.id)

        private fun isCommentAvailable(): Boolean = surveyPoint.isCommentAvailableFor(selectedAnswer?.id)

        // Selection is updated before the comment field is rebound, because the field's text and
        // visibility are read for the new selectedAnswer. Scrolling happens only when the new
        // answer takes a comment.
        private fun onAnswerSelected(questionPointAnswer: QuestionPointAnswer) {
            updateSelectedAnswer(questionPointAnswer)
            rebindCommentField()
            if (isCommentAvailable()) {
                scrollToCommentField()
            }
            onAnswerSelected?.invoke(questionPointAnswer.id)
        }

        // The listener fires only when comments.update returns true for the current answer id.
        private fun onCommentChanged(text: String) {
            if (comments.update(selectedAnswer?.id, text)) {
                onCommentChanged?.invoke(text)
            }
        }

        var onAnswerSelected: ((Long) -> Unit)? = null
        var onCommentChanged: ((String) -> Unit)? = null

        // Returns null for a missing Bundle. On API 33 and up the read goes through
        // MultipleSurveyBundles. Earlier versions use the deprecated getParcelable under
        // SAVED_STATE, where the safe cast yields null for any other type.
        private fun readSavedState(savedState: Bundle?): SavedState? {
            if (savedState == null) return null
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MultipleSurveyBundles.readSmileyScaleSavedState(savedState) as SavedState?
            } else {
                @Suppress("DEPRECATION")
                savedState.getParcelable<Parcelable>(SAVED_STATE) as? SavedState
            }
        }

        // Text and visibility are taken from the current selectedAnswer, so this must run after
        // updateSelectedAnswer.
        private fun rebindCommentField() {
            commentField.bindTextInput(getCommentFieldText(), ::onCommentChanged)
            commentField.isVisible = isCommentAvailable()
            commentField.clearInputFocus()
        }

        private fun removeOldIcons() {
            // Only views recorded in smileyOptions are removed, so header, legend and comment
            // views in the container stay.
            smileyOptions.forEach { containerView.removeView(it.first) }
            smileyOptions = emptyList()
        }

        private fun restoreComments(savedState: Bundle?) {
            val state = readSavedState(savedState)
            comments.restore(state?.commentsByAnswer ?: emptyMap())
        }

        // Returns null when there is no state or no saved id, or when the saved id matches none of
        // the current answers.
        private fun restoreSelectedAnswer(savedState: Bundle?): QuestionPointAnswer? {
            val state = readSavedState(savedState) ?: return null
            val selectedAnswerId = state.selectedAnswerId ?: return null
            return surveyPoint.answers.firstOrNull { it.id == selectedAnswerId }
        }

        // Skipped when TalkBack is on. The scroll runs in the lifecycle scope of the view tree's
        // owner, so nothing is launched if the view has none. The lambdas let scrollToAfterDelay
        // read the current binding data and comment availability after its delay.
        private fun scrollToCommentField() {
            if (!AccessibilityUtils.isTalkbackEnabled(context)) {
                findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                    commentField.scrollToAfterDelay({ bindingData }, ::isCommentAvailable)
                }
            }
        }

        // A null text is shown as empty, and a null or blank text hides its label.
        private fun setDescriptionTexts() {
            leftDescriptionTextView.apply {
                val leftText = surveyPointSettings.leftText
                text = leftText ?: ""
                isVisible = !leftText.isNullOrBlank()
            }
            rightDescriptionTextView.apply {
                val rightText = surveyPointSettings.rightText
                text = rightText ?: ""
                isVisible = !rightText.isNullOrBlank()
            }
        }

        private fun setScale(
            view: ImageView,
            scale: Float,
        ) {
            view.scaleX = scale
            view.scaleY = scale
        }

        // Reads viewDependencies and colorScheme, so inject must assign both before these calls.
        private fun setupAsLegendText(textView: TextView) {
            val fontProvider = viewDependencies.fontProvider
            textView.typeface = fontProvider.provideFont(textView.context, FontType.REGULAR)
            textView.setTextColor(colorScheme.answer)
        }

        // Every icon is reset on each call, so the previous selection loses its enlarged scale and
        // full alpha. selectedAnswer is written last.
        private fun updateSelectedAnswer(answer: QuestionPointAnswer) {
            smileyOptions.forEachIndexed { index, option ->
                val iconView = option.first
                // Selection matches on the id of the answer at the icon's position, so only the
                // chosen answer is highlighted.
                val isSelected = surveyPoint.answers.getOrNull(index)?.id == answer.id
                setScale(iconView, if (isSelected) SELECTED_ICON_SCALE else DEFAULT_ICON_SCALE)
                iconView.imageAlpha = if (isSelected) SELECTED_ICON_ALPHA else NOT_SELECTED_ICON_ALPHA
                iconView.isSelected = isSelected
            }

            selectedAnswer = answer
        }

        // Icons are built before the selection is restored because updateSelectedAnswer walks
        // smileyOptions. With no saved state, selectedAnswer becomes null and no icon is
        // highlighted.
        fun bindData(
            bindingData: BindingData,
            savedState: Bundle?,
        ) {
            this.bindingData = bindingData
            createSmileyIcons()

            selectedAnswer = restoreSelectedAnswer(savedState)
            selectedAnswer?.let {
                updateSelectedAnswer(it)
            }

            bindHeader()
            setDescriptionTexts()
            bindCommentField(savedState)
        }

        // Passes the same dependencies and color scheme to the header and the comment field, and
        // styles both legend labels with the regular font and the answer color.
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

        // Bundle payload read back by readSavedState. It holds the chosen answer id, null when
        // none, and the comment text per answer id that restoreComments passes to
        // comments.restore.
        @Parcelize
        data class SavedState(
            val selectedAnswerId: Long?,
            val commentsByAnswer: Map<Long, String>,
            val wasAnswerWithCommentSelectedFirst: Boolean,
        ) : Parcelable
    }
