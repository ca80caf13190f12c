/*
 * Shows a smiley-scale question in the micro theme, built through Factory with the survey point
 * and comment hint in its arguments. findViews wires the MicroSmileyScaleView, and bindData
 * restores the saved selection and comment from surveyViewModel and hands them to the view.
 * Picking a smiley or editing the comment recomputes the validation state and reports it to
 * contentListener, and a pick also sends a single-choice answer. commentFieldText is state shared
 * by the comment callback, answer building, validation and saving. onStop stores the selection and
 * comment so a later bindData can bring them back.
 */
package com.talsano.surveys.presentation.question.smileyscale.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleContentFragment
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument
import kotlinx.coroutines.launch

internal class MicroSmileyScaleContentFragment : SmileyScaleContentFragment<MicroColorScheme>() {
    /**
     * Assigned in findViews. Any method that reads it before then throws, because the property is
     * lateinit.
     */
    private lateinit var smileyScaleView: MicroSmileyScaleView

    /**
     * Read from the fragment arguments on first use, so the fragment must carry SURVEY_POINT, as
     * Factory sets it.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint by lazy {
        requireSurveyPointArgument(SURVEY_POINT)
    }

    /**
     * Blank text counts as no comment, both for validation and for the sent answer.
     */
    private var commentFieldText: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_micro_smiley_scale, container, false)

    /**
     * The comment is restored before the view is bound, so the view shows it and validation sees
     * it. The final validation update reports the state before the user acts.
     */
    override fun bindData() {
        val savedState = surveyViewModel.restorePointState(surveyPoint.id)
        val selectedAnswer = restoreSelectedAnswer(surveyPoint.answers, savedState)
        commentFieldText = restoreComment(savedState)
        // A missing or empty COMMENT_HINT falls back to the default placeholder string.
        smileyScaleView.bindData(
            MicroSmileyScaleView.BindingData(
                surveyPoint.answers,
                selectedAnswer,
                getSurveyPointSettings(),
                commentFieldText,
                requireArguments().getString(COMMENT_HINT).ifNullOrEmpty(getString(R.string.talsano_input_text_placeholder))
            ),
            ::onCommentChanged
        )
        updateValidationState()
    }

    override fun findViews(view: View) {
        smileyScaleView = view.findViewById(R.id.fragment_micro_smiley_scale_view)
        smileyScaleView.onAnswerSelected = { onAnswerSelected(it) }
    }

    /**
     * The elvis return leaves listOf, so the method returns an empty list when no smiley is
     * selected.
     */
    override fun getAnswer(): List<SurveyAnswer> {
        return listOf(
            buildSurveyAnswer(smileyScaleView.selectedAnswer ?: return emptyList())
        )
    }

    override fun validateAnswer(): Boolean {
        return getCurrentValidationState().isSuccess()
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        smileyScaleView.applyColorScheme(colorScheme)
    }

    override fun onStop() {
        super.onStop()
        saveUiState()
    }

    /**
     * content and answer both hold possibleAnswer. comment is null when the text is blank or no
     * answer allows comments, so "  " is sent as null.
     */
    private fun buildSurveyAnswer(selectedAnswer: QuestionPointAnswer): SurveyAnswer = SurveyAnswer().apply {
        questionAnswerId = selectedAnswer.id
        content = selectedAnswer.possibleAnswer
        answer = content
        comment = commentFieldText
            .takeIf { it.isNotBlank() }
            .takeIf { isCommentAvailable() }
    }

    /**
     * The comment field is shown before the listener is called. goForward is false when comments
     * exist, so the flow waits for the user to type.
     */
    private fun onAnswerSelected(selectedAnswer: QuestionPointAnswer) {
        if (isCommentAvailable()) {
            showCommentField()
        }
        updateValidationState()
        contentListener.onSingleChoiceAnswerSelected(
            answer = buildSurveyAnswer(selectedAnswer),
            goForward = !isCommentAvailable()
        )
    }

    /**
     * This is true if any answer of the question allows a comment, not only the selected one. Null
     * answers give false.
     */
    private fun isCommentAvailable(): Boolean = surveyPoint.answers?.any { it.addingCommentAvailable } ?: false

    private fun onCommentChanged(comment: String) {
        commentFieldText = comment
        updateValidationState()
    }

    private fun updateValidationState() {
        contentListener.notifyContentValidationStateUpdate(
            validationState = getCurrentValidationState()
        )
    }

    private fun getCurrentValidationState(): QuestionValidationState = QuestionValidationStateBuilder.buildSmileyScaleValidationState(
        settings = getSurveyPointSettings(),
        isCommentAvailable = isCommentAvailable(),
        isAnswerSelected = smileyScaleView.selectedAnswer != null,
        isCommentProvided = commentFieldText.isNotBlank()
    )

    /**
     * A settings object of any other type throws ClassCastException here.
     */
    private fun getSurveyPointSettings(): SurveyPointSmileyScaleSettings {
        return surveyPoint.settings as SurveyPointSmileyScaleSettings
    }

    /**
     * The answer id is written only when a smiley is selected, which lets restoreSelectedAnswer
     * tell "none" apart by key presence.
     */
    private fun saveUiState() {
        val bundle = Bundle().apply {
            smileyScaleView.selectedAnswer?.let {
                putLong(SELECTED_ANSWER_ID, it.id)
            }
            putString(COMMENT_FIELD_TEXT, commentFieldText)
        }
        surveyViewModel.savePointState(surveyPoint.id, bundle)
    }

    /**
     * containsKey is checked because getLong returns 0 for a missing key, which could match an
     * answer with id 0. A saved id no longer among the answers gives null.
     */
    private fun restoreSelectedAnswer(answers: List<QuestionPointAnswer>, savedState: Bundle?): QuestionPointAnswer? {
        return savedState
            ?.takeIf { it.containsKey(SELECTED_ANSWER_ID) }
            ?.getLong(SELECTED_ANSWER_ID)
            ?.let { answerId -> answers.firstOrNull { it.id == answerId } }
    }

    private fun restoreComment(savedState: Bundle?): String {
        return savedState?.getString(COMMENT_FIELD_TEXT) ?: ""
    }

    /**
     * The launch is tied to the view lifecycle, so it is cancelled if the view is destroyed first.
     */
    private fun showCommentField() = viewLifecycleOwner.lifecycleScope.launch {
        smileyScaleView.showCommentField()
    }

    internal object Factory {
        @JvmStatic
        fun newInstance(smileyScalePoint: SurveyQuestionSurveyPoint, commentHint: String): MicroSmileyScaleContentFragment {
            return MicroSmileyScaleContentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SURVEY_POINT, smileyScalePoint)
                    putString(COMMENT_HINT, commentHint)
                }
            }
        }
    }

    /**
     * These keys are shared by the argument bundle and the saved point-state bundle.
     */
    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val COMMENT_HINT = "COMMENT_HINT"
        private const val SELECTED_ANSWER_ID = "SELECTED_ANSWER_ID"
        private const val COMMENT_FIELD_TEXT = "COMMENT_FIELD_TEXT"
    }
}
