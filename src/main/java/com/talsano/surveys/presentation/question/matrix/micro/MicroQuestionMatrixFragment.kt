/*
 * Shows a matrix question in the micro theme as one RecyclerView: a header adapter (introduction,
 * title, required label) joined ahead of one row per answer option, each row offering the scale's
 * columns and an optional comment. bindData builds the rows from state the survey view model saved
 * for this point, or else from the survey point's options, wires the row adapter's callbacks, and
 * reports a validation state to contentListener, which every selection or comment edit reports
 * again. itemOfLastFocusedComment is shared by the focus callback, the keyboard observer and the
 * selection handler. onStop writes the rows back to the view model, and getAnswer converts them to
 * SurveyAnswer objects only once every row has a column.
 */
package com.talsano.surveys.presentation.question.matrix.micro

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.matrix.SurveyPointMatrixSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.QuestionOptionsShuffler
import com.talsano.surveys.presentation.question.matrix.QuestionMatrixFragment
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.TalsanoViewUtils
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument
import com.talsano.surveys.widgets.MicroTalsanoCommentField
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class MicroQuestionMatrixFragment : QuestionMatrixFragment<MicroColorScheme>() {

    /**
     * Read by both adapter builders, so applyColorScheme must run before bindData or this lateinit
     * read throws.
     */
    private lateinit var colorScheme: MicroColorScheme

    private lateinit var recyclerView: RecyclerView
    private var answerAdapter: MicroMatrixAnswerAdapter? = null
    /**
     * The row whose comment field last took focus; cleared only when that field is found on screen
     * and unfocused.
     */
    private var itemOfLastFocusedComment: MicroMatrixAnswerItem? = null

    private val surveyPoint: SurveyQuestionSurveyPoint by lazy {
        requireSurveyPointArgument(SURVEY_POINT_KEY)
    }
    private val surveyPointSettings: SurveyPointMatrixSettings
        get() = surveyPoint.settings as SurveyPointMatrixSettings

    /**
     * False while no adapter exists; an empty row list passes, because all on an empty list is
     * true.
     */
    private fun areAllAnswersProvided() = answerAdapter?.items?.all { it.selectedColumn != null } == true

    private fun buildAnswerAdapter(
        answerItems: List<MicroMatrixAnswerItem>,
        layoutManager: LinearLayoutManager,
    ) = MicroMatrixAnswerAdapter(answerItems, colorScheme).apply {
        onItemExpanded = { position -> scrollToAnswerItem(position, layoutManager) }
        // Unfocusing the open comment before revalidating keeps the keyboard from staying on a row
        // the user has moved past.
        onAnswerSelected = {
            clearCommentFieldFocus()
            updateValidationState()
        }
        onCommentChanged = { updateValidationState() }
        onCommentFieldFocus = { item -> itemOfLastFocusedComment = item }
    }

    private fun buildAnswerItems(): List<MicroMatrixAnswerItem> {
        val shuffledPossibleAnswers = QuestionOptionsShuffler.shuffleListIfNecessary(surveyPoint)
        val commentLabel = surveyPointSettings.commentLabel.orEmpty()
        // Falls back to the library's placeholder string when the argument is missing or empty.
        val placeholder = requireArguments().getString(COMMENT_HINT_KEY) ifNullOrEmpty getString(R.string.talsano_input_text_placeholder)

        // Rows keep the shuffled order. Every row gets the whole scale as its columns and the same
        // comment label and placeholder, and only the row at index 0 gets true as the last
        // argument.
        return shuffledPossibleAnswers.mapIndexed { index, possibleAnswer ->
            MicroMatrixAnswerItem(
                possibleAnswer.id,
                possibleAnswer.possibleAnswer,
                surveyPointSettings.scale.map { MicroMatrixColumnItem(it.id, it.name) },
                possibleAnswer.addingCommentAvailable,
                commentLabel,
                placeholder,
                null,
                index == 0,
            )
        }
    }

    private fun buildTopSectionAdapter(): MicroMatrixTopSectionAdapter {
        val arguments = arguments

        val introduction = arguments?.getString(INTRODUCTION_KEY).orEmpty()
        val title = arguments?.getString(TITLE_KEY).orEmpty()

        return MicroMatrixTopSectionAdapter(
            introduction = introduction,
            title = title,
            answerRequiredLabel = if (surveyPoint.isMandatory) {
                // The required label exists only for mandatory points; an empty or missing
                // argument falls back to the string resource.
                arguments?.getString(ANSWER_REQUIRED_LABEL_KEY) ifNullOrEmpty getString(R.string.talsano_answer_required_label)
            } else {
                null
            },
            colorScheme = colorScheme,
        )
    }

    private fun clearCommentFieldFocus() {
        // If the row is scrolled off and has no view holder, nothing is cleared and the item stays
        // remembered.
        itemOfLastFocusedComment?.let { findCommentFieldForSelectedColumn(it) }?.let {
            it.clearInputFocus()
            itemOfLastFocusedComment = null
        }
    }

    private fun findCommentFieldForSelectedColumn(answerItem: MicroMatrixAnswerItem): MicroTalsanoCommentField? {
        // Adapter positions are shifted by one for the header, so an item that indexOf cannot find
        // (-1) maps to position 0, the header.
        val position = answerAdapter?.items?.indexOf(answerItem) ?: return null
        // The top section adapter occupies the first position of the list.
        return (recyclerView.findViewHolderForAdapterPosition(position + 1) as? MicroMatrixAnswerViewHolder)
            ?.selectedItemCommentField
    }

    /**
     * With no adapter yet, validation runs over an empty row list.
     */
    private fun getCurrentValidationState() = QuestionValidationStateBuilder.buildMatrixValidationState(
        questionSettings = surveyPointSettings,
        items = answerAdapter?.items.orEmpty(),
    )

    private fun saveUiState() {
        getSurveyViewModel().savePointState(
            pointId = surveyPoint.id,
            state = Bundle().apply {
                // With no adapter the Bundle stays empty, and setupList then finds no saved list
                // and builds fresh rows.
                answerAdapter?.items?.let {
                    putParcelableArrayList(ANSWER_ITEMS_KEY, ArrayList(it))
                }
            },
        )
    }

    private fun scrollToAnswerItem(
        position: Int,
        layoutManager: LinearLayoutManager,
    ) {
        val context = context ?: return
        // With TalkBack on, automatic scrolling is skipped.
        if (AccessibilityUtils.isTalkbackEnabled(context)) return

        // The launch is bound to the view lifecycle, so it is cancelled if the view is destroyed
        // during the 400 ms wait. The target is position + 1 to skip the header, so row 2 scrolls
        // to adapter position 3.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(SCROLL_ANIM_DELAY)
            val scroller = SlowScroller(context).apply { targetPosition = position + 1 }
            layoutManager.startSmoothScroll(scroller)
        }
    }

    private fun setupList(savedState: Bundle?) {
        val savedAnswerItems = savedState?.let {
            // Android 13 (TIRAMISU) and later take the typed overload; older releases use the
            // deprecated one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableArrayList(ANSWER_ITEMS_KEY, MicroMatrixAnswerItem::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableArrayList<MicroMatrixAnswerItem>(ANSWER_ITEMS_KEY)
            }
        }
        // Saved rows win over rebuilt ones, so options are not shuffled again and selections and
        // comments survive.
        val answerItems = savedAnswerItems ?: buildAnswerItems()
        val layoutManager = LinearLayoutManager(context)
        answerAdapter = buildAnswerAdapter(answerItems, layoutManager)
        recyclerView.apply {
            this.layoutManager = layoutManager
            adapter = ConcatAdapter(
                buildTopSectionAdapter(),
                requireNotNull(answerAdapter),
            )
        }

        if (AccessibilityUtils.isTalkbackEnabled(requireContext())) {
            // With TalkBack on, the item animator is removed so rows change without animation.
            recyclerView.itemAnimator = null
        }
    }

    private fun setupScrollOnCommentFocus() {
        // Waits until the keyboard has finished opening before scrolling, so the comment field is
        // measured against the final visible area.
        TalsanoViewUtils.observeShowKeyboardAnimationEnd(requireView()) {
            restoreCommentFocus()
        }
    }

    private fun restoreCommentFocus() {
        itemOfLastFocusedComment?.let {
            val commentField = findCommentFieldForSelectedColumn(it)
            // Scrolls only when the row is still expanded and its field is attached, so a recycled
            // or collapsed row is left alone.
            if (commentField != null && it.isExpanded && commentField.isAttachedToWindow) {
                commentField.scrollTo()
            }
        }
    }

    private fun updateValidationState() {
        contentListener?.notifyContentValidationStateUpdate(getCurrentValidationState())
    }

    override fun bindData() {
        // The list must be set up first, because the validation state is read from the adapter's
        // rows.
        setupList(getSurveyViewModel().restorePointState(surveyPoint.id))
        setupScrollOnCommentFocus()
        updateValidationState()
    }

    override fun findViews(view: View) {
        recyclerView = view.findViewById(R.id.micro_question_matrix_recycler)
    }

    override fun getAnswer(): List<SurveyAnswer> {
        // A partly answered matrix gives no answers at all, not a partial list.
        if (!areAllAnswersProvided()) {
            return emptyList()
        }
        return answerAdapter?.items.orEmpty()
            .filter { it.selectedColumn != null }
            .map {
                val columnItem = checkNotNull(it.selectedColumn)
                // The comment is sent only if it is not blank and the row allows comments; a row
                // without comments that has "ok" typed still sends null.
                val comment = columnItem.comment.takeIf { _ -> !columnItem.comment.isBlank() && it.isCommentAvailable }
                SurveyAnswer().apply {
                    questionAnswerId = it.id
                    // The chosen column's id is sent as text, for example 7 becomes "7".
                    content = columnItem.id.toString()
                    this.comment = comment
                    matrixGroupName = it.title
                    matrixColumnName = columnItem.name
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_micro_question_matrix, container, false)

    override fun onStop() {
        super.onStop()
        // Runs after super.onStop, and on every stop, so the view model holds the latest rows when
        // the fragment comes back.
        saveUiState()
    }

    /**
     * Delegates to the same validation builder that feeds contentListener, so the two can never
     * disagree.
     */
    override fun validateAnswer() = getCurrentValidationState().isSuccess

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    companion object {
        /**
         * Milliseconds waited before a smooth scroll starts.
         */
        private const val SCROLL_ANIM_DELAY = 400L
        private const val SURVEY_POINT_KEY = "SURVEY_POINT"
        private const val INTRODUCTION_KEY = "INTRODUCTION"
        private const val TITLE_KEY = "TITLE"
        private const val ANSWER_REQUIRED_LABEL_KEY = "ANSWER_REQUIRED_LABEL"
        private const val COMMENT_HINT_KEY = "COMMENT_HINT"
        private const val ANSWER_ITEMS_KEY = "ANSWER_ITEMS"
    }

    internal object Factory {
        @JvmStatic
        fun newInstance(
            surveyPoint: SurveyQuestionSurveyPoint,
            introduction: String,
            title: String,
            answerRequiredLabel: String,
            commentHint: String,
        ): MicroQuestionMatrixFragment = MicroQuestionMatrixFragment().apply {
            // These keys must match the ones read in buildAnswerItems, buildTopSectionAdapter and
            // the surveyPoint delegate, or those reads fall back to defaults or fail.
            arguments = Bundle().apply {
                putParcelable(SURVEY_POINT_KEY, surveyPoint)
                putString(INTRODUCTION_KEY, introduction)
                putString(TITLE_KEY, title)
                putString(ANSWER_REQUIRED_LABEL_KEY, answerRequiredLabel)
                putString(COMMENT_HINT_KEY, commentHint)
            }
        }
    }
}
