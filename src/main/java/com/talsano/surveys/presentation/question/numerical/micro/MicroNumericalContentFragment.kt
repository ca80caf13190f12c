/*
 * Shows a micro-themed numerical rating question and turns the chosen point answer plus an
 * optional comment into one SurveyAnswer. bindData restores the selection and comment from the
 * survey view model's per-point state and hands them to MicroNumericalView. saveUiState writes
 * them back in onStop under the same keys. Clicks arrive through the adapter listener only between
 * onStart and onStop, and comment edits arrive through onCommentChanged; both recompute validation
 * and push it to contentListener. Since numericalView is lateinit, findViews must set it before
 * any other member touches it.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.f_2
import androidx.lifecycle.lifecycleScope
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.numerical.NumericalContentFragment
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument
import kotlinx.coroutines.launch
import p0.a_2

class MicroNumericalContentFragment :
    NumericalContentFragment<MicroColorScheme>(),
    MicroNumericalBaseAdapter.Listener {
    override val defaultViewModelCreationExtras: a_2
        get() = f_2.a(this)

    private lateinit var numericalView: MicroNumericalView

    /**
     * Read lazily from the arguments that Factory.newInstance stores under SURVEY_POINT.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint by lazy { requireSurveyPointArgument(SURVEY_POINT) }

    /**
     * Latest comment text, restored in bindData and saved in onStop; it reaches the answer only
     * under the rule in buildSurveyAnswer.
     */
    private var commentFieldText: String = ""

    /**
     * Gives a one-element list when an option is selected, otherwise an empty list.
     */
    override fun getAnswer(): List<SurveyAnswer> = numericalView.selectedAnswer?.let { buildSurveyAnswer(it) }
        ?.let { listOf(it) } ?: emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_micro_numerical, container, false)

    override fun onNumericalItemClick(answer: QuestionPointAnswer) {
        // If any answer allows a comment, the comment field is shown and auto navigation is turned
        // off so the user can still type; otherwise the pick is submitted with auto navigation.
        if (isCommentAvailable()) {
            viewLifecycleOwner.lifecycleScope.launch {
                numericalView.showCommentField()
            }
        }

        updateValidationState()

        val answer = buildSurveyAnswer(answer)
        contentListener.onSingleChoiceAnswerSelected(
            answer = answer,
            shouldAutoNavigate = !isCommentAvailable(),
        )
    }

    internal fun onCommentChanged(comment: String) {
        commentFieldText = comment
        updateValidationState()
    }

    private fun buildSurveyAnswer(questionPointAnswer: QuestionPointAnswer): SurveyAnswer {
        // For example, a comment of only spaces gives null, and "great" also gives null when no
        // answer allows comments.
        val comment =
            if (commentFieldText.isNotBlank() && isCommentAvailable()) commentFieldText else null

        return SurveyAnswer().apply {
            questionAnswerId = questionPointAnswer.id
            answer = questionPointAnswer.possibleAnswer
            this.comment = comment
        }
    }

    /**
     * A missing bundle or key yields an empty string.
     */
    private fun restoreComment(savedState: Bundle?) = savedState?.getString(COMMENT_FIELD_TEXT).orEmpty()

    /**
     * The containsKey check matters because Bundle.getLong returns 0 for an absent key, which
     * could match an answer whose id is 0; a saved id matching no answer restores nothing.
     */
    private fun restoreSelectedAnswer(
        answers: List<QuestionPointAnswer>,
        savedState: Bundle?,
    ) = savedState?.takeIf { it.containsKey(SELECTED_ANSWER_ID) }
        ?.getLong(SELECTED_ANSWER_ID)
        ?.let { answerId ->
            answers.firstOrNull { it.id == answerId }
        }

    override fun bindData() {
        // Keyed by the point id, the same key that saveUiState uses.
        val savedState = getSurveyViewModel().restorePointState(surveyPoint.id)

        val selectedAnswer = restoreSelectedAnswer(surveyPoint.answers.orEmpty(), savedState)
        commentFieldText = restoreComment(savedState)
        // Uses the hint from the arguments, with the placeholder string resource passed to
        // ifNullOrEmpty.
        val commentHintText =
            requireArguments().getString(COMMENT_HINT).ifNullOrEmpty(getString(R.string.talsano_input_text_placeholder))
        // Landscape screens get the horizontal layout.
        val isHorizontalLayout = ScreenUtils.isLandscape(resources)
        val data =
            MicroNumericalView.BindingData(
                isHorizontalLayout = isHorizontalLayout,
                surveyPoint = surveyPoint,
                selectedAnswer = selectedAnswer,
                commentHintText = commentHintText,
                commentFieldText = commentFieldText,
            )
        numericalView.bindData(data, ::onCommentChanged)
        // Reports the state right after binding, so a restored selection or comment counts before
        // any interaction.
        updateValidationState()
    }

    /**
     * Comment availability is question-wide: it is true when any answer allows a comment.
     */
    private fun isCommentAvailable(): Boolean = surveyPoint.answers.any { it.addingCommentAvailable }

    private fun updateValidationState() {
        contentListener.notifyContentValidationStateUpdate(getCurrentValidationState())
    }

    /**
     * Merges the numerical settings with whether an option is picked, whether comments are offered
     * and whether the comment has text.
     */
    private fun getCurrentValidationState(): QuestionValidationState =
        QuestionValidationStateBuilder.buildNumericalValidationState(
            settings = surveyPoint.settings as SurveyPointNumericalSettings,
            isOptionSelected = numericalView.selectedAnswer != null,
            isCommentAvailable = isCommentAvailable(),
            isCommentNotBlank = commentFieldText.isNotBlank(),
        )

    override fun findViews(view: View) {
        numericalView = view.findViewById(R.id.fragment_micro_numerical_view)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so clicks reach this fragment only while it is started.
        numericalView.setOnItemClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        // Runs before the listener is cleared, keeping the selection and comment in the view model
        // so bindData can restore them later.
        saveUiState()
        numericalView.setOnItemClickListener(null)
    }

    private fun saveUiState() {
        val savedState = Bundle()

        // The id is written only when something is selected, so an absent key means no selection.
        numericalView.selectedAnswer?.let {
            savedState.putLong(SELECTED_ANSWER_ID, it.id)
        }
        savedState.putString(COMMENT_FIELD_TEXT, commentFieldText)

        getSurveyViewModel().savePointState(surveyPoint.id, savedState)
    }

    /**
     * Uses the same state that updateValidationState reports, so both agree.
     */
    override fun validateAnswer() = getCurrentValidationState().isSuccess()

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        numericalView.applyColorScheme(colorScheme)
    }

    object Factory {
        @JvmStatic
        fun newInstance(
            point: SurveyQuestionSurveyPoint,
            commentHint: String,
        ) = MicroNumericalContentFragment().apply {
            arguments = Bundle().apply {
                putParcelable(SURVEY_POINT, point)
                putString(COMMENT_HINT, commentHint)
            }
        }
    }

    companion object {
        /**
         * These keys are shared between the arguments bundle and the saved point-state bundle.
         */
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val COMMENT_HINT = "COMMENT_HINT"
        private const val SELECTED_ANSWER_ID = "SELECTED_ANSWER_ID"
        private const val COMMENT_FIELD_TEXT = "COMMENT_FIELD_TEXT"
    }
}
