/*
 * Keeps the state of an NPS question: the chosen option, a comment text for each answer value, and
 * a flag recording that an option offering a comment has been picked. onAnswerSelected and
 * onCommentChanged change this state and fire the validation and auto-submit callbacks. answer and
 * validationState are rebuilt from the state on every read. toSavedState stores the state in a
 * Bundle under "SAVED_STATE", and the constructor reads it back through restoreFromSavedState, so
 * a recreated model continues where the last one stopped.
 */
package com.talsano.surveys.presentation.nps

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.talsano.surveys.display.comments.AnswerComments
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.isCommentAvailableFor
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.multiple.bundleGetParcelable
import com.talsano.surveys.presentation.nps.micro.MicroSurveyPointNpsContentView
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder

internal class NpsQuestionViewModel(
    override val surveyPoint: SurveyNpsSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
    savedState: Bundle? = null,
) : QuestionViewModel {

    override val pointId: Long = surveyPoint.id
    override val answerType: SurveyAnswerType = SurveyAnswerType.NPS

    private val settings: SurveyNpsPointSettings
        get() = surveyPoint.settings

    /**
     * Null means no option has been chosen yet; in that case answer is an empty list.
     */
    private var selectedAnswer: TalsanoNpsAnswerOption? = null

    // Set once an answer that offers a comment has been selected; from then on no auto-submit happens.
    private var wasAnswerWithCommentSelectedFirst = false

    /**
     * Comments are keyed by the option's Int value, so each option has its own comment text, read
     * and written through the current selection's value.
     */
    private val comments = AnswerComments<Int>()

    /**
     * When nothing is selected, null is passed to isCommentAvailableFor.
     */
    private val isCommentAvailable: Boolean
        get() = settings.isCommentAvailableFor(selectedAnswer?.value)

    private val commentText: String
        get() = comments.textFor(selectedAnswer?.value)

    override var onAutoSubmitRequested: (() -> Unit)? = null
    override var onValidationChanged: (() -> Unit)? = null

    init {
        restoreFromSavedState(savedState)
    }

    /**
     * From Android 13 the bundleGetParcelable helper is used; earlier versions use the deprecated
     * keyed getParcelable, where the safe cast turns a value of another type into null.
     */
    private fun restoreFromSavedState(savedState: Bundle?) {
        val savedStateParcelable = savedState?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.bundleGetParcelable() as MicroSurveyPointNpsContentView.SavedState?
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>("SAVED_STATE") as? MicroSurveyPointNpsContentView.SavedState
            }
        }
        // With no saved state, every field keeps its default value.
        savedStateParcelable?.let {
            selectedAnswer = it.selectedAnswer
            comments.restore(it.commentsByAnswer)
            wasAnswerWithCommentSelectedFirst = it.wasAnswerWithCommentSelectedFirst
        }
    }

    /**
     * The option value fills all three fields: value 9 gives content "9", answer "9" and answerId
     * 9. The comment is null unless it is non-blank and the selected option allows a comment.
     */
    override val answer: List<SurveyAnswer> get() {
        return selectedAnswer?.let {
            listOf(
                SurveyAnswer().apply {
                    content = it.value.toString()
                    answer = it.value.toString()
                    answerId = it.value.toLong()
                    comment = commentText.takeIf { c -> c.isNotBlank() && isCommentAvailable }
                }
            )
        } ?: emptyList()
    }

    /**
     * Computed fresh on every read, so it always reflects the latest selection and comment.
     */
    override val validationState: QuestionValidationState get() = computeValidationState()

    private fun computeValidationState(): QuestionValidationState =
        QuestionValidationStateBuilder.buildNpsValidationState(
            pointSettings = settings,
            isAnswerProvided = selectedAnswer != null,
            isCommentAvailableForSelected = isCommentAvailable,
            isCommentProvided = commentText.isNotBlank(),
            wasAnswerWithCommentSelectedFirst = wasAnswerWithCommentSelectedFirst,
        )
    private val canSubmitImmediately: Boolean
        // True only when no comment can be added for the current or an earlier selected answer.
        get() = !isCommentAvailable && !wasAnswerWithCommentSelectedFirst

    /**
     * The key must match the one read in restoreFromSavedState.
     */
    override fun toSavedState(): Bundle = Bundle().apply {
        putParcelable(
            "SAVED_STATE",
            MicroSurveyPointNpsContentView.SavedState(
                selectedAnswer = selectedAnswer,
                commentsByAnswer = comments.snapshot(),
                wasAnswerWithCommentSelectedFirst = wasAnswerWithCommentSelectedFirst,
            )
        )
    }

    /**
     * The question label is shown only for mandatory points.
     */
    val bindingData: MicroSurveyPointNpsContentView.BindingData
        get() = MicroSurveyPointNpsContentView.BindingData(
            surveyPoint = surveyPoint,
            questionHeaderBindingData = QuestionHeaderBindingData.Factory.create(
                resolvedTexts = resolvedTexts,
                showQuestionLabel = surveyPoint.isMandatory,
                pointImage = surveyPoint.surveyPointImage,
            ),
            commentHint = resolvedTexts.commentHint,
        )

    /**
     * The flag is set before canSubmitImmediately is checked, so choosing a comment-capable option
     * stops auto-submit at once. The flag is never cleared, so if option A offers a comment and
     * the user then switches to option B, which does not, no auto-submit happens.
     */
    fun onAnswerSelected(option: TalsanoNpsAnswerOption) {
        selectedAnswer = option
        // If answer with comment was selected, we'll wait for the user to click Submit
        if (isCommentAvailable) {
            wasAnswerWithCommentSelectedFirst = true
        }
        // Validation listeners are notified before the auto-submit request, so they see the new
        // selection first.
        onValidationChanged?.invoke()
        if (canSubmitImmediately) {
            onAutoSubmitRequested?.invoke()
        }
    }

    /**
     * The text is stored under the current selection's value, or under null when nothing is
     * selected. Validation is signalled only when update returns true.
     */
    fun onCommentChanged(text: String) {
        if (comments.update(selectedAnswer?.value, text)) {
            onValidationChanged?.invoke()
        }
    }

}
