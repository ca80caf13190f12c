/*
 * Shows a CSAT question with the micro color scheme and turns the picked answer plus an optional
 * comment into a SurveyAnswer. bindData restores the earlier selection and comment from the survey
 * view model and binds them to a MicroCsatView. A click on an item reports the answer to
 * contentListener and, when comments are allowed, reveals the comment field. Every selection or
 * comment edit recomputes validation and pushes it to the listener. findViews must run before
 * bindData, since both rely on csatView, and onStop saves the selection and comment back under the
 * point's id.
 */
package com.talsano.surveys.presentation.question.csat.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.csat.CsatContentFragment
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument
import kotlinx.coroutines.launch

internal class MicroCsatContentFragment :
    CsatContentFragment<MicroColorScheme>(), MicroCsatAdapter.Listener {

    /**
     * Set in findViews; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var csatView: MicroCsatView

    /**
     * Read once from the arguments that Factory.newInstance fills.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint by lazy {
        requireSurveyPointArgument(SURVEY_POINT)
    }

    /**
     * Kept in step with the comment field by onCommentChanged, restored in bindData and saved in
     * saveUiState; empty means no comment.
     */
    private var commentFieldText: String = ""

    override fun bindData() {
        val savedUiState = getSurveyViewModel().restorePointState(surveyPoint.id)

        val answers = surveyPoint.answers
        // Null when nothing was saved or when the saved id matches no current answer.
        val selectedAnswer = restoreSelectedAnswer(answers ?: emptyList(), savedUiState)
        commentFieldText = restoreComment(savedUiState)
        val commentHint =
            requireArguments().getString(COMMENT_HINT) ?: getString(R.string.talsano_input_text_placeholder)

        val bindingData = MicroCsatView.BindingData(
            surveyPoint,
            selectedAnswer,
            commentHint,
            commentFieldText
        )

        csatView.bindData(bindingData, ::onCommentChanged)
        // Pushed right after binding so the listener sees the restored selection at once.
        updateValidationState()
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        csatView.applyColorScheme(colorScheme)
    }

    override fun findViews(view: View) {
        csatView = view.findViewById(R.id.fragment_micro_csat_view)
    }

    override fun getAnswer(): List<SurveyAnswer> {
        // With no selection the question yields no answers at all, not an empty one.
        val answer = csatView.selectedAnswer ?: return emptyList()
        val surveyAnswer = buildSurveyAnswer(answer)
        return listOf(surveyAnswer)
    }

    private fun buildSurveyAnswer(questionPointAnswer: QuestionPointAnswer): SurveyAnswer {
        // A comment is sent only if it is not blank and some answer allows comments, so a comment
        // of two spaces becomes null.
        val commentText = if (commentFieldText.isNotBlank() && isCommentAvailable()) {
            commentFieldText
        } else {
            null
        }

        return SurveyAnswer().apply {
            questionAnswerId = questionPointAnswer.id
            answer = questionPointAnswer.possibleAnswer
            comment = commentText
        }
    }

    private fun getCurrentValidationState(): QuestionValidationState {
        return QuestionValidationStateBuilder.buildCsatValidationState(
            surveyPoint.settings as SurveyPointCsatSettings,
            csatView.selectedAnswer != null,
            isCommentAvailable(),
            commentFieldText.isNotBlank()
        )
    }

    private fun isCommentAvailable(): Boolean {
        // Availability is per question: true if any answer allows comments, whichever one is
        // selected.
        return surveyPoint.answers.any { it.addingCommentAvailable }
    }

    override fun onCsatItemClick(answer: QuestionPointAnswer) {
        if (isCommentAvailable()) {
            // Launched in the view's lifecycle scope so it is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                csatView.showCommentField()
            }
        }
        updateValidationState()

        val surveyAnswer = buildSurveyAnswer(answer)
        // The flag is true only when no answer allows comments.
        contentListener.onSingleChoiceAnswerSelected(surveyAnswer, !isCommentAvailable())
    }

    private fun onCommentChanged(comment: String) {
        commentFieldText = comment
        updateValidationState()
    }

    private fun restoreComment(savedState: Bundle?) =
        savedState?.getString(COMMENT_FIELD_TEXT) ?: ""

    private fun restoreSelectedAnswer(
        answers: List<QuestionPointAnswer>,
        savedState: Bundle?
    ): QuestionPointAnswer? {
        // Needed because getLong returns 0 for a missing key, which would wrongly match an answer
        // with id 0.
        if (savedState == null || !savedState.containsKey(SELECTED_ANSWER_ID)) {
            return null
        }

        val selectedAnswerId = savedState.getLong(SELECTED_ANSWER_ID)
        return answers.firstOrNull { it.id == selectedAnswerId }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop, so clicks are handled only while the fragment is
        // started.
        csatView.setOnItemClickListener(this)
    }

    override fun validateAnswer(): Boolean {
        return getCurrentValidationState().isSuccess
    }

    override fun onStop() {
        super.onStop()
        // Saved before the listener is detached, while csatView still holds the selection.
        saveUiState()
        csatView.setOnItemClickListener(null)
    }

    private fun saveUiState() {
        val state = Bundle().apply {
            // The id is stored only when something is selected, which lets restoreSelectedAnswer
            // tell "no selection" apart by key presence.
            csatView.selectedAnswer?.let {
                putLong(SELECTED_ANSWER_ID, it.id)
            }
            // The comment is always stored, even when empty.
            putString(COMMENT_FIELD_TEXT, commentFieldText)
        }
        getSurveyViewModel().savePointState(surveyPoint.id, state)
    }

    private fun updateValidationState() {
        val validationState = getCurrentValidationState()
        contentListener.notifyContentValidationStateUpdate(validationState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_micro_csat_content, container, false)
    }

    companion object {
        /**
         * These keys are used both for the fragment arguments and for the saved point-state
         * bundle.
         */
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val SELECTED_ANSWER_ID = "SELECTED_ANSWER_ID"
        private const val COMMENT_FIELD_TEXT = "COMMENT_FIELD_TEXT"
        private const val COMMENT_HINT = "COMMENT_HINT"
    }

    /**
     * Packs the survey point and comment hint into the arguments, which the lazy surveyPoint and
     * bindData read back.
     */
    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint, commentHint: String) =
            MicroCsatContentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SURVEY_POINT, surveyPoint)
                    putString(COMMENT_HINT, commentHint)
                }
            }
    }
}
