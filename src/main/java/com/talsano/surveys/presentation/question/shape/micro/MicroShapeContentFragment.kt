/*
 * Shows a micro-style shape rating question and turns the chosen shape, plus an optional comment,
 * into a SurveyAnswer. Factory supplies the survey point and comment hint as arguments. bindData
 * restores the last selection and comment from the survey view model's per-point state, and
 * saveUiState writes them back in onStop. Every selection or comment edit recomputes the
 * validation state and pushes it to contentListener. findViews must run before bindData or any
 * click handling, because shapeView is only assigned there.
 */
package com.talsano.surveys.presentation.question.shape.micro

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
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.shape.ShapeContentFragment
import com.talsano.surveys.presentation.question.shape.micro.adapters.MicroShapeAdapter
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument

import kotlinx.coroutines.launch

import p0.a_2

internal class MicroShapeContentFragment : ShapeContentFragment<MicroColorScheme>(), MicroShapeAdapter.Listener {

    private lateinit var shapeView: MicroShapeView
    /**
     * Read from the arguments on first access, so arguments from Factory.newInstance must already
     * be set by then.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint by lazy { requireSurveyPointArgument(SURVEY_POINT) }
    /**
     * Holds the latest comment text. bindData restores it, onCommentChanged updates it and
     * saveUiState stores it; a blank value is never sent as a comment.
     */
    private var commentFieldText: String = ""

    override fun onShapeItemClick(answer: QuestionPointAnswer) {
        // The comment field is revealed through a coroutine in the view lifecycle scope rather
        // than inline.
        if (isCommentAvailable()) {
            viewLifecycleOwner.lifecycleScope.launch {
                shapeView.showCommentField()
            }
        }

        updateValidationState()

        val surveyAnswer = buildSurveyAnswer(answer)
        // The second argument is false whenever any answer of the point allows a comment.
        contentListener.onSingleChoiceAnswerSelected(surveyAnswer, !isCommentAvailable())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_micro_shape, container, false)

    override fun findViews(view: View) {
        shapeView = view.findViewById(R.id.fragment_micro_shape_view)
    }

    override fun bindData() {
        // Reads the bundle that saveUiState stored under this point id; the restore helpers accept
        // it as null.
        val surveyState = surveyViewModel.restorePointState(surveyPoint.id)

        val answers = surveyPoint.answers ?: emptyList()
        val selectedAnswer = restoreSelectedAnswer(answers, surveyState)
        commentFieldText = restoreComment(surveyState)

        val bindingData = MicroShapeView.BindingData(
                isLandscape = ScreenUtils.isLandscape(resources),
                surveyPoint = surveyPoint,
                selectedAnswer = selectedAnswer,
                screenWidth = ScreenUtils.getScreenWidth(requireActivity().windowManager),
                widgetPageMargin = requireActivity().resources.getDimension(R.dimen.talsano_micro_page_padding).toInt(),
                commentHint = requireArguments().getString(COMMENT_HINT).ifNullOrEmpty(getString(R.string.talsano_input_text_placeholder)),
                commentFieldText = commentFieldText,
        )

        shapeView.bindData(
                data = bindingData,
                listener = ::onCommentChanged
        )

        // Validation is reported once after binding, so the listener sees the restored state and
        // not only later changes.
        updateValidationState()
    }

    override fun getDefaultViewModelCreationExtras(): a_2 {
        return f_2.a(this)
    }

    override fun onStart() {
        super.onStart()
        // The listener is attached here and cleared in onStop, so shape clicks reach the fragment
        // only while it is started.
        shapeView.onShapeItemClickListener = this
    }

    override fun onStop() {
        super.onStop()

        // State is saved before the listener is cleared, so the next bindData for this point gets
        // back the selection and comment.
        saveUiState()
        shapeView.onShapeItemClickListener = null
    }

    override fun validateAnswer(): Boolean {
        return getCurrentValidationState().isSuccess
    }

    override fun getAnswer(): List<SurveyAnswer> {
        // With no selection this returns an empty list instead of an answer without an id.
        val selectedShape = shapeView.selectedAnswer ?: return emptyList()
        return listOf(buildSurveyAnswer(selectedShape))
    }

    private fun buildSurveyAnswer(questionPointAnswer: QuestionPointAnswer): SurveyAnswer {
        // The comment is kept only when it is non-blank and some answer allows comments; for
        // example, "  ", or any text on a point with no commentable answer, becomes null.
        val comment = commentFieldText.takeIf { it.isNotBlank() && isCommentAvailable() }
        return SurveyAnswer().apply {
            this.questionAnswerId = questionPointAnswer.id
            this.comment = comment
            this.answer = questionPointAnswer.possibleAnswer
        }
    }

    private fun isCommentAvailable(): Boolean {
        // True if at least one answer allows a comment, whichever answer is selected.
        return surveyPoint.answers.any { it.addingCommentAvailable }
    }

    internal fun onCommentChanged(text: String) {
        commentFieldText = text
        updateValidationState()
    }

    private fun restoreComment(savedState: Bundle?) = savedState?.getString(COMMENT_FIELD_TEXT).orEmpty()

    private fun restoreSelectedAnswer(answers: List<QuestionPointAnswer>, savedState: Bundle?): QuestionPointAnswer? {
        // An absent key means nothing was selected when the state was saved. With a null bundle
        // this check is not false, and the null id then matches no answer. For example, a saved id
        // 7 with answers 5 and 7 restores answer 7, while an id no longer present gives null.
        if (savedState?.containsKey(SELECTED_ANSWER_ID) == false) return null
        val selectedAnswerId = savedState?.getLong(SELECTED_ANSWER_ID)
        return answers.firstOrNull { it.id == selectedAnswerId }
    }

    private fun getCurrentValidationState(): QuestionValidationState {
        // The point settings must be SurveyPointShapeSettings, or the cast throws.
        return QuestionValidationStateBuilder.buildShapeValidationState(
                surveyPoint.settings as SurveyPointShapeSettings,
                shapeView.selectedAnswer != null,
                isCommentAvailable(),
                commentFieldText.isNotBlank()
        )
    }

    private fun saveUiState() {
        val state = Bundle()
        val selectedAnswer = shapeView.selectedAnswer

        selectedAnswer?.let {
            // The id is written only when a shape is selected, which restoreSelectedAnswer relies
            // on.
            state.putLong(SELECTED_ANSWER_ID, it.id)
        }

        state.putString(COMMENT_FIELD_TEXT, commentFieldText)
        surveyViewModel.savePointState(surveyPoint.id, state)
    }

    private fun updateValidationState() {
        val validationState = getCurrentValidationState()
        contentListener.notifyContentValidationStateUpdate(validationState)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        shapeView.applyColorScheme(colorScheme)
    }

    object Factory {

        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint, commentHint: String): MicroShapeContentFragment {
            val fragment = MicroShapeContentFragment()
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
         * These keys name entries in both the fragment arguments and the saved point-state bundle.
         */
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val COMMENT_HINT = "COMMENT_HINT"
        private const val SELECTED_ANSWER_ID = "SELECTED_ANSWER_ID"
        private const val COMMENT_FIELD_TEXT = "COMMENT_FIELD_TEXT"
    }
}
