/*
 * Holds the state of a text question whose main answer can be followed by generated follow-up
 * questions, each paired with the respondent's reply. A submit passes through interceptSubmit,
 * which may launch a coroutine that asks the repository for a new question built from the dialog
 * so far and appends it. Answer edits, validation, the outgoing answer and the saved-state bundle
 * all read the same answer item list. Callbacks report follow-up progress and validation changes
 * to the UI. The coroutine scope lives until dispose is called.
 */
package com.talsano.surveys.presentation.text

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswerFollowUp
import com.talsano.surveys.infrastructure.network.ai.FollowUpDialog
import com.talsano.surveys.infrastructure.network.ai.FollowUpQuestionRepository
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.page.DisposableQuestion
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.SubmitInterceptingQuestion
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.text.micro.MicroSurveyPointTextContentView
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class TextQuestionViewModel(
    override val surveyPoint: SurveyQuestionSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
    private val followUpQuestionRepository: FollowUpQuestionRepository,
    private val surveyLanguage: String?,
    private val followUpLimit: Int?,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    savedState: Bundle? = null
) : QuestionViewModel, DisposableQuestion, SubmitInterceptingQuestion {

    override val pointId = surveyPoint.id
    override val answerType: SurveyAnswerType = SurveyAnswerType.TEXT
    override var onSubmitRequested: (() -> Unit)? = null
    override var onAutoSubmitRequested: (() -> Unit)? = null
    override var onValidationChanged: (() -> Unit)? = null
    var onFollowUpStateChanged: (() -> Unit)? = null

    var isRequestingFollowUp: Boolean = false
        private set

    /**
     * Item 0 is the main answer with no question, and each later item holds a follow-up question
     * and its reply.
     */
    private var answerItemStates: List<MicroSurveyPointTextContentView.AnswerItemState> = listOf(
        MicroSurveyPointTextContentView.AnswerItemState(
            input = "",
            followUpQuestion = null
        )
    )
    /**
     * Counts down by one per appended follow-up and is never restored when follow-ups are
     * discarded, so discarded questions still use up edits.
     */
    private var followUpEditsRemaining: Int? = followUpLimit
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope.
     */
    private val coroutineScope = CoroutineScope(mainDispatcher + SupervisorJob())
    private var followUpJob: Job? = null

    /**
     * This must follow the property initializers above, because they run in declaration order and
     * would otherwise overwrite the restored values.
     */
    init {
        restoreFromSavedState(savedState)
    }

    private fun getSettings(): SurveyPointTextSettings =
        surveyPoint.settings as SurveyPointTextSettings

    private fun isFollowUpEnabled(): Boolean =
        TextFollowUpRules.isFollowUpEnabled(followUpLimit, getSettings().followUpQuestionCount)

    private fun isFollowUpAvailable(): Boolean {
        val settings = getSettings()
        val areAllFilled = answerItemStates.all { it.input.isNotBlank() }
        return TextFollowUpRules.isFollowUpAvailable(
            followUpLimit = followUpLimit,
            followUpQuestionCount = settings.followUpQuestionCount,
            answerItemCount = answerItemStates.size,
            areCurrentAnswersProvided = areAllFilled,
            followUpEditsRemaining = followUpEditsRemaining
        )
    }

    override val validationState: QuestionValidationState
        get() = computeValidationState()

    /**
     * Every item must be non-blank, so an unanswered follow-up makes the answer count as not
     * provided, just like a blank main answer.
     */
    private fun computeValidationState(): QuestionValidationState {
        val settings = getSettings()
        val allFilled = answerItemStates.all { it.input.isNotBlank() }
        return QuestionValidationStateBuilder.buildTextValidationState(
            pointSettings = settings,
            isAnswerProvided = allFilled
        )
    }

    private fun appendFollowUp(question: String) {
        answerItemStates = answerItemStates +
            MicroSurveyPointTextContentView.AnswerItemState(
                input = "",
                followUpQuestion = question
            )
        followUpEditsRemaining = followUpEditsRemaining?.minus(1)
    }

    /**
     * Returns true while a request runs or once one is launched, and false when no follow-up is
     * available. An Error result falls back to onSubmitRequested.
     */
    override fun interceptSubmit(): Boolean {
        if (followUpJob?.isActive == true) return true
        if (!isFollowUpAvailable()) return false
        followUpJob = coroutineScope.launch {
            if (requestFollowUp() is FollowUpResult.Error) {
                onSubmitRequested?.invoke()
            }
        }
        return true
    }

    /**
     * Out-of-range indexes are ignored.
     */
    fun onAnswerChanged(index: Int, text: String) {
        if (index < 0 || index >= answerItemStates.size) return
        val mutable = answerItemStates.toMutableList()
        mutable[index] = mutable[index].copy(input = text)
        // Editing an earlier answer drops every later item; with three items, editing index 0
        // leaves only the main answer.
        answerItemStates = mutable.take(index + 1)
        onValidationChanged?.invoke()
    }

    /**
     * The flag is set and reported before the suspending call so the UI can show progress, and
     * cleared afterwards in both outcomes.
     */
    private suspend fun requestFollowUp(): FollowUpResult {
        isRequestingFollowUp = true
        onFollowUpStateChanged?.invoke()
        val currentAnswers = buildDialogs()
        val newQuestion = followUpQuestionRepository.requestFollowUpQuestion(currentAnswers, surveyLanguage)
        isRequestingFollowUp = false
        // A null or blank question counts as an error, and nothing is appended.
        if (newQuestion.isNullOrBlank()) {
            onFollowUpStateChanged?.invoke()
            return FollowUpResult.Error
        }
        appendFollowUp(newQuestion)
        onFollowUpStateChanged?.invoke()
        onValidationChanged?.invoke()
        return FollowUpResult.Success
    }

    /**
     * Only the first item becomes the answer content; follow-up replies ride along in followUp. A
     * blank main answer yields no answer at all.
     */
    override val answer: List<com.talsano.surveys.infrastructure.network.SurveyAnswer>
        get() {
            val firstAnswer = answerItemStates.firstOrNull() ?: return emptyList()
            if (firstAnswer.input.isBlank()) return emptyList()
            val answer = com.talsano.surveys.infrastructure.network.SurveyAnswer().apply {
                content = firstAnswer.input
                this.answer = firstAnswer.input
                followUp = buildFollowUpAnswers()
            }
            return listOf(answer)
        }

    /**
     * The main answer is paired with the question title, and each follow-up reply with its own
     * question, or an empty string if it has none.
     */
    private fun buildDialogs(): List<FollowUpDialog> =
        answerItemStates.mapIndexed { index, item ->
            val question = if (index == 0) resolvedTexts.title else item.followUpQuestion.orEmpty()
            FollowUpDialog(question = question, answer = item.input)
        }

    /**
     * Returns null when follow-ups are off or no follow-up reply is filled in, and drops blank
     * replies, so an unanswered trailing question is not sent.
     */
    private fun buildFollowUpAnswers(): List<SurveyAnswerFollowUp>? {
        if (!isFollowUpEnabled()) return null
        val followUps = answerItemStates.drop(1).map {
            SurveyAnswerFollowUp(question = it.followUpQuestion.orEmpty(), answer = it.input)
        }.filter { !it.answer.isNullOrBlank() }
        return followUps.ifEmpty { null }
    }

    val bindingData: MicroSurveyPointTextContentView.BindingData
        get() = MicroSurveyPointTextContentView.BindingData(
            surveyPoint = surveyPoint,
            questionHeaderBindingData = QuestionHeaderBindingData.Factory.create(
                resolvedTexts, surveyPoint.isMandatory, surveyPoint.surveyPointImage
            ),
            textPlaceholder = resolvedTexts.commentHint,
            followUpLimit = followUpLimit
        )

    /**
     * The key must match the one read by the pre-Tiramisu branch of restoreFromSavedState.
     */
    override fun toSavedState(): Bundle = bundleOf(
        "SAVED_STATE" to MicroSurveyPointTextContentView.SavedState(
            answerItemStates = answerItemStates,
            followUpEditsRemaining = followUpEditsRemaining
        )
    )

    private fun restoreFromSavedState(savedState: Bundle?) {
        if (savedState == null) return
        val savedStateKey = "SAVED_STATE"
        // If either branch yields no state, it returns early and the defaults stay in place.
        val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MultipleSurveyBundles.readTextSavedState(savedState) as MicroSurveyPointTextContentView.SavedState?
        } else {
            @Suppress("DEPRECATION")
            savedState.getParcelable<Parcelable>(savedStateKey) as? MicroSurveyPointTextContentView.SavedState
        } ?: return
        answerItemStates = state.answerItemStates
        followUpEditsRemaining = state.followUpEditsRemaining
    }

    /**
     * Cancelling the scope also cancels any follow-up job launched in it.
     */
    override fun dispose() {
        coroutineScope.cancel()
    }
}
