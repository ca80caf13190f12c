/*
 * A single free-text survey question in the micro color scheme. The Factory puts the survey point
 * and placeholder into the fragment arguments. When bindData runs, it restores the text saved
 * under the point id in the survey view model, wires the input so each edit updates inputText and
 * re-sends the validation state, and sets the hint. onStop writes the text back under the same id,
 * so it survives leaving and returning to the question. getAnswer turns non-blank text into a
 * single SurveyAnswer.
 */
package com.talsano.surveys.presentation.question.text.micro

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.f_2
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.text.QuestionTextFragment
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument
import com.talsano.surveys.widgets.MicroTalsanoTextInput
import p0.a_2

internal class MicroQuestionTextFragment : QuestionTextFragment<MicroColorScheme>() {

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val TEXT_PLACEHOLDER = "TEXT_PLACEHOLDER"

        private const val INPUT_TEXT = "INPUT_TEXT"
    }

    /**
     * Arguments are used so the fragment can be recreated with the same data; surveyPoint and the
     * placeholder are read back from them under the companion keys.
     */
    object Factory {
        @JvmStatic
        fun newInstance(
            surveyPoint: SurveyQuestionSurveyPoint,
            textPlaceholder: String,
        ): MicroQuestionTextFragment {
            return MicroQuestionTextFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SURVEY_POINT, surveyPoint)
                    putString(TEXT_PLACEHOLDER, textPlaceholder)
                }
            }
        }
    }

    /**
     * Assigned in findViews; bindData and applyColorScheme use it, so any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inputTextView: MicroTalsanoTextInput

    private val surveyPoint: SurveyQuestionSurveyPoint by lazy {
        requireSurveyPointArgument(SURVEY_POINT)
    }

    /**
     * Holds the current answer text and is kept in sync with every edit.
     */
    private var inputText = ""

    override val defaultViewModelCreationExtras: a_2 get() = f_2.a(this)

    /**
     * Recomputed on each read from the mandatory flag and whether the text is non-blank, so it
     * never goes stale.
     */
    private val currentValidationState: QuestionValidationState
        get() = QuestionValidationStateBuilder.buildTextValidationState(
            surveyPoint.isMandatory,
            inputText.isNotBlank(),
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_micro_question_text, container, false)

    override fun onStop() {
        super.onStop()
        saveUiState()
    }

    override fun validateAnswer(): Boolean = currentValidationState.isSuccess

    override fun findViews(view: View) {
        inputTextView = view.findViewById(R.id.fragment_micro_question_text_input)
    }

    override fun bindData() {
        // The saved text is restored before binding, so the input shows the earlier answer rather
        // than an empty field.
        inputText = restoreInputText(getSurveyViewModel().restorePointState(surveyPoint.id))
        inputTextView.bindTextInput(inputText) {
            inputText = it
            updateValidationState()
        }
        // When the placeholder argument is missing, ifNullOrEmpty receives the built-in
        // placeholder string as its fallback.
        inputTextView.inputHint = requireArguments().getString(TEXT_PLACEHOLDER).ifNullOrEmpty(
            getString(R.string.talsano_input_text_placeholder)
        )
        inputTextView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        inputTextView.clearInputFocus()
        // Sends the initial state at once, so restored text counts even before any edit.
        updateValidationState()
    }

    override fun getAnswer(): List<SurveyAnswer> {
        // Whitespace-only text such as "   " counts as no answer and gives an empty list.
        if (inputText.isBlank()) return emptyList()

        return listOf(
            SurveyAnswer().apply {
                content = inputText
                answer = inputText
            },
        )
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        inputTextView.applyColorScheme(colorScheme)
    }

    private fun restoreInputText(savedState: Bundle?): String {
        // A missing bundle or key gives "", which is the case on a first visit.
        return savedState?.getString(INPUT_TEXT) ?: ""
    }

    private fun saveUiState() {
        val bundle = Bundle().apply {
            putString(INPUT_TEXT, inputText)
        }

        getSurveyViewModel().savePointState(surveyPoint.id, bundle)
    }

    private fun updateValidationState() {
        // With no listener attached, the update is skipped.
        contentListener?.notifyContentValidationStateUpdate(currentValidationState)
    }
}
