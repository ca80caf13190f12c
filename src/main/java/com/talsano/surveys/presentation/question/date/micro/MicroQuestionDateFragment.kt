/*
 * Shows one date question in the micro theme, with an optional comment field, and turns the picked
 * date into a survey answer. bindData restores any date and comment saved in the survey view model
 * under the survey point's id and hands them to MicroDateView. It then reports the validation
 * state to the content listener. Comment edits come back through onCommentChanged, which keeps
 * commentFieldText current and reports validation again. onStop writes the date and comment back
 * so the next bindData restores them; dateView is lateinit, so findViews must run before anything
 * that touches it.
 */
package com.talsano.surveys.presentation.question.date.micro

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.date.QuestionDateFragment
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument
import java.text.SimpleDateFormat
import java.util.Date

class MicroQuestionDateFragment : QuestionDateFragment<MicroColorScheme>() {

    /**
     * Set only in findViews; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var dateView: MicroDateView

    /**
     * Read on first use from the SURVEY_POINT argument put by Factory.newInstance, then cached.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint by lazy {
        requireSurveyPointArgument(SURVEY_POINT)
    }

    /**
     * The one holder of the comment text: restored in bindData, updated by onCommentChanged, and
     * read by validation, getAnswer and saveUiState.
     */
    private var commentFieldText: String = ""

    /**
     * Recomputed on every read from the settings and from whether the comment has non-whitespace
     * text, so it never goes stale.
     */
    private val currentValidationState: QuestionValidationState
        get() {
            return QuestionValidationStateBuilder.buildDateValidationState(
                surveyPointSettings,
                commentFieldText.isNotBlank(),
            )
        }

    private val surveyPointSettings: SurveyPointDateSettings
        get() = surveyPoint.settings as SurveyPointDateSettings

    /**
     * True only when addComment is exactly true; a null setting counts as no comment field.
     */
    private val isCommentAvailable: Boolean
        get() = surveyPointSettings.addComment == true

    private fun onCommentChanged(value: String) {
        commentFieldText = value
        updateValidationState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_micro_question_date, container, false)
    }

    object Factory {
        @JvmStatic
        fun newInstance(
            surveyPoint: SurveyQuestionSurveyPoint,
            commentHint: String
        ): MicroQuestionDateFragment {
            // Both values travel in the arguments bundle, so they survive the system recreating
            // the fragment.
            return MicroQuestionDateFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SURVEY_POINT, surveyPoint)
                    putString(COMMENT_HINT, commentHint)
                }
            }
        }
    }

    override fun bindData() {
        val savedState = getSurveyViewModel().restorePointState(surveyPoint.id)
        val selectedDate: Date? = restoreSelectedDate(savedState)
        commentFieldText = restoreComment(savedState)

        // Falls back to the default placeholder string when the hint is missing or empty.
        val commentFieldHint = requireArguments().getString(COMMENT_HINT).ifNullOrEmpty(
            getString(R.string.talsano_input_text_placeholder)
        )
        dateView.bindData(
            MicroDateView.BindingData(
                selectedDate = selectedDate,
                isCommentAvailable = isCommentAvailable,
                commentFieldLabel = surveyPointSettings.commentLabel ?: "",
                commentFieldValue = commentFieldText,
                commentFieldHint = commentFieldHint
            ),
            ::onCommentChanged
        )
        // Reported once right away, so the listener reflects the restored comment before any edit.
        updateValidationState()
    }

    override fun findViews(view: View) {
        dateView = view.findViewById(R.id.fragment_micro_question_date_picker)
    }

    @SuppressLint("SimpleDateFormat")
    override fun getAnswer(): List<SurveyAnswer> {
        // Reads the picker's calendar rather than the restored date, so the date on screen is the
        // one sent.
        val selectedDate = dateView.calendar.time
        // The comment is sent as null when it is blank or the question has no comment field, even
        // if text was restored.
        val comment = commentFieldText.takeIf { it.isNotBlank() && isCommentAvailable }
        return listOf(
            SurveyAnswer().apply {
                answer = SimpleDateFormat(getApiDateFormat()).format(selectedDate)
                // content mirrors the formatted date string just set on answer.
                content = answer
                this.comment = comment
            }
        )
    }

    override fun validateAnswer(): Boolean {
        return currentValidationState.isSuccess
    }

    override fun onStop() {
        super.onStop()
        saveUiState()
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        dateView.applyColorScheme(colorScheme)
    }

    private fun restoreComment(savedState: Bundle?): String {
        return savedState?.getString(COMMENT_FIELD_TEXT).orEmpty()
    }

    /**
     * Returns null when nothing was saved or the stored value is not a Date. API 33 and later use
     * the typed getSerializable, and older versions cast instead.
     */
    private fun restoreSelectedDate(savedState: Bundle?) = savedState?.let { bundle ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable(SELECTED_DATE, Date::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getSerializable(SELECTED_DATE) as? Date
        }
    }

    private fun saveUiState() {
        val uiState = Bundle().apply {
            putSerializable(SELECTED_DATE, dateView.calendar.time)
            putString(COMMENT_FIELD_TEXT, commentFieldText)
        }
        getSurveyViewModel().savePointState(surveyPoint.id, uiState)
    }

    private fun updateValidationState() = contentListener.notifyContentValidationStateUpdate(currentValidationState)

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val COMMENT_HINT = "COMMENT_HINT"

        private const val SELECTED_DATE = "SELECTED_DATE"
        private const val COMMENT_FIELD_TEXT = "COMMENT_FIELD_TEXT"
    }
}
