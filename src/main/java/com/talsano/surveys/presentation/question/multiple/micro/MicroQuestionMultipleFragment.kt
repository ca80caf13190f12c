/*
 * Renders a multiple-choice survey point as a list of answer rows and turns the selected rows into
 * SurveyAnswer objects. bindData takes the item list saved for this point in the survey view
 * model, or builds a new one from the survey point, and hands it to the adapter. Every selection
 * or comment edit recomputes the validation state and pushes it to contentListener. onStop writes
 * the current items back to the view model, so selections and comments survive recreation.
 * findViews and applyColorScheme must run before bindData, because both fill lateinit fields that
 * bindData reads.
 */
package com.talsano.surveys.presentation.question.multiple.micro

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.QuestionOptionsShuffler
import com.talsano.surveys.presentation.question.multiple.QuestionMultipleFragment
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.TalsanoViewUtils
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument

internal class MicroQuestionMultipleFragment : QuestionMultipleFragment<MicroColorScheme>() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var colorScheme: MicroColorScheme

    private var adapter: MicroQuestionMultipleAdapter? = null

    /**
     * Read lazily from the arguments that Factory.newInstance stores, then cast to
     * SurveyQuestionSurveyPoint.
     */
    private val surveyPoint by lazy {
        requireSurveyPointArgument(SURVEY_POINT) as SurveyQuestionSurveyPoint
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_micro_question_multiple, container, false)
    }

    override fun findViews(view: View) {
        recyclerView = view.findViewById(R.id.multiple_question_recycler)
    }

    override fun validateAnswer(): Boolean = currentValidationState.isSuccess

    /**
     * Returns one answer per selected item, in list order. It returns an empty list when nothing
     * is selected or bindData has not yet created an adapter.
     */
    override fun getAnswer(): List<SurveyAnswer> {
        val selectedItems = adapter?.items
            ?.filter { it.isSelected }
            .orEmpty()

        return selectedItems.map { buildSurveyAnswer(it) }
    }

    /**
     * Restored items keep their order, selection and comments. Shuffling happens only when
     * buildAnswerItems makes a fresh list, so a restored list is never reshuffled.
     */
    override fun bindData() {
        val restoredItems = surveyViewModel.restorePointState(surveyPoint.id)?.let {
            // From API 33, the class-typed overload is used; older levels fall back to the
            // deprecated untyped call.
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelableArrayList(ANSWER_ITEMS, MicroQuestionMultipleAnswerItem::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableArrayList<MicroQuestionMultipleAnswerItem>(ANSWER_ITEMS)
            }
        }
        adapter = buildAdapter(restoredItems ?: buildAnswerItems()).also {
            recyclerView.adapter = it
        }

        // This turns off the RecyclerView item animator, so notifyItemChanged after a click runs
        // no default change animation on the rebound row.
        recyclerView.itemAnimator = null

        setupScrollOnCommentFocus()
        // The validation state is pushed once at bind time, so the listener sees the state of
        // restored selections before any user input.
        updateValidationState()
    }

    internal fun updateValidationState() {
        contentListener?.notifyContentValidationStateUpdate(currentValidationState)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    private fun buildSurveyAnswer(selectedItem: MicroQuestionMultipleAnswerItem): SurveyAnswer {
        // A comment is sent only if it is non-blank and the item allows comments. For example, "
        // " gives null, and "ok" on an item without comments also gives null.
        val comment = selectedItem.comment.takeIf { it.isNotBlank() && selectedItem.isCommentAvailable }

        return SurveyAnswer().apply {
            this.questionAnswerId = selectedItem.id
            this.answer = selectedItem.title
            this.comment = comment
        }
    }

    private fun buildAnswerItems(): List<MicroQuestionMultipleAnswerItem> {
        // Answer order follows QuestionOptionsShuffler's result, and every fresh item starts
        // unselected with an empty comment.
        val items = QuestionOptionsShuffler.shuffleListIfNecessary(surveyPoint)
        val commentLabel = surveyPointSettings.commentLabel.orEmpty()
        // When the hint argument is null or empty, the placeholder string resource is used
        // instead.
        val commentHint = requireArguments().getString(COMMENT_HINT).ifNullOrEmpty(
            getString(R.string.talsano_input_text_placeholder)
        )

        return items.map {
            MicroQuestionMultipleAnswerItem(
                id = it.id,
                title = it.possibleAnswer,
                isCommentAvailable = it.addingCommentAvailable,
                commentLabel = commentLabel,
                commentPlaceholder = commentHint,
                comment = "",
                isSelected = false,
            )
        }
    }

    /**
     * Both callbacks lead to the same recomputation, so any toggle or keystroke in a comment
     * refreshes the validation state.
     */
    private fun buildAdapter(answerItems: List<MicroQuestionMultipleAnswerItem>): MicroQuestionMultipleAdapter {
        return MicroQuestionMultipleAdapter(answerItems, colorScheme).also {
            it.onAnswerSelected = { updateValidationState() }
            it.onCommentChanged = { updateValidationState() }
        }
    }

    /**
     * State is saved on every stop, not only when the fragment is destroyed, so returning to this
     * point restores the latest edits.
     */
    override fun onStop() {
        super.onStop()
        saveUiState()
    }

    private fun saveUiState() {
        // With no adapter the bundle stays empty. The later restore then reads a null list, and
        // bindData builds fresh items.
        val stateBundle = Bundle().apply {
            adapter?.items?.let {
                putParcelableArrayList(ANSWER_ITEMS, ArrayList(it))
            }
        }

        surveyViewModel.savePointState(surveyPoint.id, stateBundle)
    }

    private val surveyPointSettings: SurveyPointMultipleSettings
        get() = surveyPoint.settings as SurveyPointMultipleSettings

    /**
     * This is rebuilt from the settings and the current items on every read and never cached, so
     * it always reflects the items' latest state.
     */
    private val currentValidationState: QuestionValidationState
        get() = QuestionValidationStateBuilder.buildMultipleChoiceValidationState(
            settings = surveyPointSettings,
            items = adapter?.items.orEmpty(),
        )

    // restore focus on the last focused comment field once the keyboard has been shown
    private fun setupScrollOnCommentFocus() {
        // After the keyboard's show animation ends, focus goes back to the comment field tracked
        // by the adapter.
        with(TalsanoViewUtils) {
            requireView().observeShowKeyboardAnimationEnd {
                adapter?.restoreCommentFocus()
            }
        }
    }

    companion object {

        private const val COMMENT_HINT = "COMMENT_HINT"
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val ANSWER_ITEMS = "ANSWER_ITEMS"
    }

    /**
     * Stores the survey point and comment hint in the arguments under the keys that surveyPoint
     * and buildAnswerItems read back.
     */
    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint, commentHint: String): MicroQuestionMultipleFragment {
            return MicroQuestionMultipleFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SURVEY_POINT, surveyPoint)
                    putString(COMMENT_HINT, commentHint)
                }
            }
        }
    }
}
