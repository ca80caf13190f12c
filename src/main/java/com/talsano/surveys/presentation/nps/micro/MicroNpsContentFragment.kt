/*
 * Shows a single NPS question in the micro theme and reports the chosen score, plus an optional
 * comment, to `contentListener`. `bindData` restores the saved selection and comment from
 * `surveyViewModel` by survey point id. It then hands the views, settings and color scheme to
 * `MicroNpsContentPresenter`, which fills the list and the comment field. Item clicks are wired
 * only between `onStart` and `onStop`, and `onStop` writes the state back for the next `bindData`.
 * `applyColorScheme` must run before `bindData`, because `colorScheme` is `lateinit` and reading
 * it earlier throws.
 */
package com.talsano.surveys.presentation.nps.micro

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.nps.NpsContentFragment
import com.talsano.surveys.presentation.nps.micro.adapters.BaseNpsAdapter
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.requireSurveyPointArgument
import com.talsano.surveys.widgets.MicroTalsanoCommentField
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MicroNpsContentFragment : NpsContentFragment<MicroColorScheme>() {
    /**
     * Read lazily from the arguments that `Factory.newInstance` stores under `SURVEY_POINT`.
     */
    private val surveyPoint by lazy {
        requireSurveyPointArgument<SurveyNpsSurveyPoint>(SURVEY_POINT)
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var leftDescriptionTextView: TextView
    private lateinit var rightDescriptionTextView: TextView
    internal lateinit var commentField: MicroTalsanoCommentField
    /**
     * Mirrors the comment field's text through `onCommentChanged` and holds the restored comment;
     * validation and answer building read this value, not the view.
     */
    private var commentFieldText = ""
    private lateinit var colorScheme: MicroColorScheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_micro_nps, container, false)

    override fun onStart() {
        super.onStart()
        // If the adapter is not attached yet, `getAdapter` returns null and no click listener is
        // set.
        getAdapter()?.setOnNpsItemClick(::onAnswerSelected)
    }

    override fun onStop() {
        super.onStop()
        // Saves state before the listener is cleared, so the current selection and comment are
        // kept for the next `bindData`.
        saveUiState()
        getAdapter()?.setOnNpsItemClick(null)
    }

    override fun findViews(view: View) {
        recyclerView = view.findViewById(R.id.fragment_micro_nps_recycler)
        leftDescriptionTextView = view.findViewById(R.id.fragment_micro_nps_label_left)
        rightDescriptionTextView = view.findViewById(R.id.fragment_micro_nps_label_right)
        commentField = view.findViewById(R.id.fragment_micro_nps_comment_field)
    }

    override fun bindData() {
        // This is null when the point was never stopped before, which yields no selection and an
        // empty comment.
        val savedState = surveyViewModel.restorePointState(surveyPoint.id)

        val selectedAnswer = restoreSelectedAnswer(savedState)
        commentFieldText = restoreComment(savedState)

        val screenWidth = ScreenUtils.getScreenWidth(requireActivity().windowManager)

        val argumentHint = requireArguments().getString(COMMENT_HINT)
        val commentHint = argumentHint.ifNullOrEmpty(getString(R.string.talsano_input_text_placeholder))

        val presenter =
            MicroNpsContentPresenter(
                context = requireContext(),
                recyclerView = recyclerView,
                descriptionLeftTextView = leftDescriptionTextView,
                descriptionRightTextView = rightDescriptionTextView,
                commentFieldView = commentField,
                listener = ::onCommentChanged,
            )
        val bindingData =
            MicroNpsContentPresenter.BindingData(
                settings = surveyPoint.settings,
                initialAnswer = selectedAnswer,
                initialComment = commentFieldText,
                commentHint = commentHint,
                colorScheme = colorScheme,
                screenWidth = screenWidth,
            )
        presenter.bindData(bindingData)

        // Reports validity right away, so a restored answer or comment counts before any new
        // input.
        updateValidationState()
    }

    override fun getAnswer(): List<SurveyAnswer> =
        getAdapter()?.selectedAnswer?.let { listOf(buildSurveyAnswer(it)) } ?: emptyList()

    override fun validateAnswer(): Boolean = getCurrentValidationState().isSuccess

    internal fun onAnswerSelected(answerOption: TalsanoNpsAnswerOption) {
        // Only reveals the field here; the text typed into it reaches this fragment through
        // `onCommentChanged`.
        if (isCommentAvailable()) {
            showCommentField()
        }
        updateValidationState()

        val answer = buildSurveyAnswer(answerOption)
        // When comments are enabled, the answer is reported as not final, since a comment can
        // still follow.
        val isFinalAnswer = !isCommentAvailable()
        contentListener.onSingleChoiceAnswerSelected(answer, isFinalAnswer)
    }

    internal fun onCommentChanged(comment: String) {
        commentFieldText = comment
        updateValidationState()
    }

    private fun updateValidationState() {
        contentListener.notifyContentValidationStateUpdate(getCurrentValidationState())
    }

    private fun getCurrentValidationState(): QuestionValidationState =
        QuestionValidationStateBuilder.buildNpsValidationState(
            settings = surveyPoint.settings,
            isAnswerSelected = getAdapter()?.selectedAnswer != null,
            isCommentProvided = commentFieldText.isNotBlank(),
        )

    /**
     * For example, a score of 9 gives content "9", answer "9" and answerId 9.
     */
    private fun buildSurveyAnswer(answerOption: TalsanoNpsAnswerOption): SurveyAnswer =
        SurveyAnswer().apply {
            content = answerOption.value.toString()
            answer = answerOption.value.toString()
            answerId = answerOption.value.toLong()
            // A stored comment is dropped when `addComment` is off, even if text remains from an
            // earlier state.
            comment = if (commentFieldText.isNotBlank() && isCommentAvailable()) commentFieldText else null
        }

    private fun restoreSelectedAnswer(savedState: Bundle?): TalsanoNpsAnswerOption? {
        if (savedState == null || !savedState.containsKey(SELECTED_ANSWER)) {
            return null
        }
        // On API 33 and later, the typed `getSerializable` is used. Older versions use the untyped
        // call with a safe cast, so a value of another type restores as null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedState.getSerializable(SELECTED_ANSWER, TalsanoNpsAnswerOption::class.java)
        } else {
            @Suppress("DEPRECATION")
            savedState.getSerializable(SELECTED_ANSWER) as? TalsanoNpsAnswerOption
        }
    }

    private fun restoreComment(savedState: Bundle?): String = savedState?.getString(COMMENT_FIELD_TEXT) ?: ""

    /**
     * `addComment` is nullable, and null counts as comments being off.
     */
    private fun isCommentAvailable(): Boolean = surveyPoint.settings.addComment == true

    private fun saveUiState() {
        val savedState =
            Bundle().apply {
                // The selection is stored only when present; a missing key makes
                // `restoreSelectedAnswer` return null.
                getAdapter()?.selectedAnswer?.let { putSerializable(SELECTED_ANSWER, it) }
                putString(COMMENT_FIELD_TEXT, commentFieldText)
            }
        surveyViewModel.savePointState(surveyPoint.id, savedState)
    }

    /**
     * Returns null when no adapter is set or it is not a `BaseNpsAdapter`; callers then act as if
     * nothing is selected.
     */
    private fun getAdapter(): BaseNpsAdapter<*>? = recyclerView.adapter as? BaseNpsAdapter<*>

    private fun showCommentField() =
        viewLifecycleOwner.lifecycleScope.launch {
            commentField.isVisible = true
            commentField.clearInputFocus()
            // Waits 250 ms after showing the field, then scrolls once it has been laid out.
            delay(SHOW_COMMENT_DELAY)
            commentField.doOnLayout {
                commentField.scrollTo()
            }
        }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    /**
     * The argument keys written here must match those read by `surveyPoint` and `bindData`.
     */
    object Factory {
        @JvmStatic
        fun newInstance(
            surveyPoint: SurveyNpsSurveyPoint,
            commentHint: String,
        ): MicroNpsContentFragment = MicroNpsContentFragment().apply {
            arguments =
                Bundle().apply {
                    putParcelable(SURVEY_POINT, surveyPoint)
                    putString(COMMENT_HINT, commentHint)
                }
        }
    }

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val COMMENT_HINT = "COMMENT_HINT"
        private const val COMMENT_FIELD_TEXT = "COMMENT_FIELD_TEXT"
        private const val SELECTED_ANSWER = "SELECTED_ANSWER"
        private const val SHOW_COMMENT_DELAY = 250L
    }
}
