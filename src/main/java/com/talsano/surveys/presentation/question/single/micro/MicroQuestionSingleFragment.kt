/*
 * Shows a single-choice question as a list and reports the chosen answer and the validation state
 * to contentListener. The answer items come from state saved in surveyViewModel, or are built
 * fresh from the survey point. bindData reads the lateinit recyclerView and colorScheme, so
 * findViews and applyColorScheme must run before it. The adapter sends selections to
 * onAnswerSelected, which updates validation and passes on a SurveyAnswer with a flag saying
 * whether to continue at once, while comment edits only re-run validation. onStop stores the items
 * and that flag under the point id, so a later bindData restores the selection and comments.
 */
package com.talsano.surveys.presentation.question.single.micro

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.f_2
import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.QuestionOptionsShuffler
import com.talsano.surveys.presentation.question.single.QuestionSingleFragment
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.TalsanoViewUtils
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument

import p0.a_2

internal class MicroQuestionSingleFragment : QuestionSingleFragment<MicroColorScheme>() {

    /**
     * Read from the arguments that Factory.newInstance puts under SURVEY_POINT.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint by lazy { requireSurveyPointArgument(SURVEY_POINT) }

    private var adapter: MicroQuestionSingleAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var colorScheme: MicroColorScheme
    /**
     * Set to true once any item with a comment field is selected, and no later selection sets it
     * back. Example: picking A, which has a comment, and then B, which has none, keeps it true.
     */
    private var wasAnswerWithCommentSelectedFirst: Boolean = false
    /**
     * Throws ClassCastException if the point carries another settings type.
     */
    private val singleSettings: SurveyPointSingleSettings
        get() = surveyPoint.settings as SurveyPointSingleSettings

    /**
     * Recomputed on every read from the live adapter items, or from an empty list before the
     * adapter exists.
     */
    private val currentValidationState: QuestionValidationState
        get() = QuestionValidationStateBuilder.buildSingleChoiceValidationState(
            surveyPointSingleSettings = singleSettings,
            answerItems = adapter?.items.orEmpty(),
            wasAnswerWithCommentSelectedFirst = wasAnswerWithCommentSelectedFirst,
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_micro_question_single, container, false)
        return view
    }

    override fun findViews(view: View) {
        recyclerView = view.findViewById(R.id.question_adapter)
    }

    override fun getAnswer(): List<SurveyAnswer> {
        // Only the first selected item is sent, and with no selection the answer is an empty list.
        val selectedItem = adapter?.items?.firstOrNull { it.isSelected } ?: return emptyList()
        return listOf(buildSurveyAnswer(selectedItem))
    }

    override fun bindData() {
        // Holds the bundle that saveUiState stored for this point id, or null when nothing was
        // saved.
        val savedUiStateBundle = surveyViewModel.restorePointState(surveyPoint.id)
        val restoredAnswerItems = if (savedUiStateBundle != null) {
            // API 33 and later use the typed overload, and older versions fall back to the generic
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedUiStateBundle?.getParcelableArrayList(ANSWER_ITEMS, MicroQuestionSingleAnswerItem::class.java)
            } else {
                savedUiStateBundle?.getParcelableArrayList<MicroQuestionSingleAnswerItem>(ANSWER_ITEMS)
            }
        } else {
            null
        }
        wasAnswerWithCommentSelectedFirst = savedUiStateBundle?.getBoolean(WAS_ANSWER_WITH_COMMENT_SELECTED_FIRST) ?: false

        // Restored items keep their order, selection and comments, so a shuffled order is not
        // shuffled again.
        adapter = buildAdapter(items = restoredAnswerItems ?: buildAnswerItems())
        recyclerView.adapter = adapter
        // With no item animator, the notifyItemChanged calls rebind rows without the default
        // change animation.
        recyclerView.itemAnimator = null
        setupScrollOnCommentFocus()

        // Reports the state right away, so a restored selection counts before any new interaction.
        updateValidationState()
    }

    private fun setupScrollOnCommentFocus() {
        // When the callback fires, the adapter is asked to refocus the comment field that had
        // focus last.
        TalsanoViewUtils.observeShowKeyboardAnimationEnd(requireView()) {
            adapter?.restoreCommentFocus()
        }
    }

    private fun buildAnswerItems(): List<MicroQuestionSingleAnswerItem> {
        // This order becomes the display order and, after saveUiState, the restored order.
        val list = QuestionOptionsShuffler.shuffleListIfNecessary(surveyPoint)
        val commentLabel = singleSettings.commentLabel.orEmpty()
        val commentHint = requireArguments().getString(COMMENT_HINT)
            .ifNullOrEmpty(getString(R.string.talsano_input_text_placeholder))

        return list.map { possibleAnswer ->
            MicroQuestionSingleAnswerItem(
                id = possibleAnswer.id,
                title = possibleAnswer.possibleAnswer,
                isCommentAvailable = possibleAnswer.addingCommentAvailable,
                commentLabel = commentLabel,
                commentHint = commentHint,
                comment = "",
                isSelected = false
            )
        }
    }

    private fun buildAdapter(items: List<MicroQuestionSingleAnswerItem>): MicroQuestionSingleAdapter {
        return MicroQuestionSingleAdapter(items = items, colorScheme = colorScheme).apply {
            // Qualified so it reaches the fragment's method and not the adapter's property of the
            // same name.
            onAnswerSelected = { answerItem -> this@MicroQuestionSingleFragment.onAnswerSelected(answerItem) }
            onCommentChanged = { updateValidationState() }
        }
    }

    private fun onAnswerSelected(answerItem: MicroQuestionSingleAnswerItem) {
        if (answerItem.isCommentAvailable) {
            wasAnswerWithCommentSelectedFirst = true
        }
        updateValidationState()

        val surveyAnswer = buildSurveyAnswer(answerItem)
        // Example: picking an item without a comment while the flag is false sends true, so the
        // survey may continue. Picking one with a comment sends false, which leaves room to type
        // the comment.
        val isContinuedAfterSelection = !wasAnswerWithCommentSelectedFirst
        contentListener.onSingleChoiceAnswerSelected(surveyAnswer, isContinuedAfterSelection)
    }

    private fun buildSurveyAnswer(selectedItem: MicroQuestionSingleAnswerItem): SurveyAnswer {
        val comment = selectedItem.comment
        val commentToSend =
            comment.takeIf { !comment.isBlank() && selectedItem.isCommentAvailable }
        return SurveyAnswer().apply {
            questionAnswerId = selectedItem.id
            answer = selectedItem.title
            this.comment = commentToSend
        }
    }

    private fun updateValidationState() {
        contentListener?.notifyContentValidationStateUpdate(currentValidationState)
    }

    private fun saveUiState() {
        val uiStateBundle = Bundle()
        // Copied into an ArrayList, which putParcelableArrayList requires; the entries are the
        // same item objects that hold the current selection and comments.
        adapter?.items?.let { uiStateBundle.putParcelableArrayList(ANSWER_ITEMS, ArrayList(it)) }
        uiStateBundle.putBoolean(WAS_ANSWER_WITH_COMMENT_SELECTED_FIRST, wasAnswerWithCommentSelectedFirst)
        surveyViewModel.savePointState(surveyPoint.id, uiStateBundle)
    }

    override fun onStop() {
        super.onStop()
        // Saving on every stop means that coming back to this point restores what was chosen and
        // typed.
        saveUiState()
    }

    override fun validateAnswer(): Boolean = currentValidationState.isSuccess

    override fun getDefaultViewModelCreationExtras(): a_2 = f_2.a(this)

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    /**
     * Sets the arguments that surveyPoint and buildAnswerItems read later.
     */
    internal object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint, commentHint: String): MicroQuestionSingleFragment {
            val fragment = MicroQuestionSingleFragment()
            val args = Bundle().apply {
                putParcelable(SURVEY_POINT, surveyPoint)
                putString(COMMENT_HINT, commentHint)
            }
            fragment.arguments = args
            return fragment
        }
    }

    companion object {
        /**
         * These keys name entries both in the fragment arguments and in the bundle saved per
         * point.
         */
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val COMMENT_HINT = "COMMENT_HINT"
        private const val ANSWER_ITEMS = "ANSWER_ITEMS"
        private const val WAS_ANSWER_WITH_COMMENT_SELECTED_FIRST = "WAS_ANSWER_WITH_COMMENT_SELECTED_FIRST"
    }

}
