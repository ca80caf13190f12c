/*
 * Keeps the answer state for one smiley-scale question: the selected answer id, a comment per
 * answer id and a flag recording that an answer offering a comment was picked. The view calls
 * `onAnswerSelected` and `onCommentChanged`; these update state, fire `onValidationChanged` and
 * can fire `onAutoSubmitRequested`. `validationState` and `answer` are recomputed from the current
 * state on every read. The state is written to and read from a Bundle under the key "SAVED_STATE",
 * using the content view's `SavedState` type; restoring happens once, from the constructor's
 * bundle.
 */
package com.talsano.surveys.presentation.smileyscale

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import androidx.core.os.bundleOf

import com.talsano.surveys.display.comments.AnswerComments
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.smileyscale.micro.MicroSurveyPointSmileyScaleContentView
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder

internal class SmileyScaleQuestionViewModel(
    override val surveyPoint: SurveyQuestionSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
    savedState: Bundle? = null
) : QuestionViewModel {

    private var selectedAnswerId: Long? = null
    private val comments = AnswerComments<Long>()
    /**
     * Set to true when a selected answer allows a comment, and no shown code sets it back to
     * false.
     */
    private var wasAnswerWithCommentSelectedFirst = false
    override var onValidationChanged: (() -> Unit)? = null
    override var onAutoSubmitRequested: (() -> Unit)? = null

    override val pointId = surveyPoint.id
    override val answerType = SurveyAnswerType.SMILEY_SCALE

    private val isCommentAvailable: Boolean
        get() = surveyPoint.isCommentAvailableFor(selectedAnswerId)

    /**
     * Comments are kept per answer id, so switching answers shows that answer's own earlier text.
     */
    private val commentText: String
        get() = comments.textFor(selectedAnswerId)

    private val settings: SurveyPointSmileyScaleSettings
        get() = surveyPoint.settings as SurveyPointSmileyScaleSettings

    override val validationState: QuestionValidationState
        get() = QuestionValidationStateBuilder.buildSmileyScaleValidationState(
            pointSettings = settings,
            isCommentAvailableForSelected = isCommentAvailable,
            isAnswerProvided = selectedAnswerId != null,
            isCommentProvided = commentText.isNotBlank(),
            wasAnswerWithCommentSelectedFirst = wasAnswerWithCommentSelectedFirst
        )

    /**
     * Example: if the first pick has no comment option, the question auto-submits at once. If the
     * user first picks an answer that offers a comment, the flag becomes true, and even a later
     * pick without a comment option no longer auto-submits.
     */
    private val canSubmitImmediately: Boolean
        get() = !isCommentAvailable && !wasAnswerWithCommentSelectedFirst

    init {
        restoreFromSavedState(savedState)
    }

    private fun restoreFromSavedState(savedState: Bundle?) {
        if (savedState == null) return
        // From API 33 the typed `getParcelable` overload is used; older versions use the
        // deprecated untyped call with a safe cast.
        val restored = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedState.getParcelable("SAVED_STATE", MicroSurveyPointSmileyScaleContentView.SavedState::class.java)
        } else {
            @Suppress("DEPRECATION")
            savedState.getParcelable<Parcelable>("SAVED_STATE") as? MicroSurveyPointSmileyScaleContentView.SavedState
        } ?: return
        selectedAnswerId = restored.selectedAnswerId
        comments.restore(restored.commentsByAnswer)
        wasAnswerWithCommentSelectedFirst = restored.wasAnswerWithCommentSelectedFirst
    }

    override val answer: List<SurveyAnswer> get() {
        // With no selection, or an id not found among the point's answers, nothing is submitted.
        val selectedAnswer = surveyPoint.answers.firstOrNull { it.id == selectedAnswerId }
            ?: return emptyList()

        // The stored text is dropped when it is blank or when the current answer does not offer a
        // comment.
        val comment = commentText.takeIf { it.isNotBlank() && isCommentAvailable }

        return listOf(
            SurveyAnswer().apply {
                questionAnswerId = selectedAnswer.id
                content = selectedAnswer.possibleAnswer
                // Both `content` and `answer` carry the possible-answer label.
                answer = selectedAnswer.possibleAnswer
                this.comment = comment
            }
        )
    }

    fun getBindingData(): MicroSurveyPointSmileyScaleContentView.BindingData {
        return MicroSurveyPointSmileyScaleContentView.BindingData(
            surveyPoint = surveyPoint,
            questionHeaderBindingData = QuestionHeaderBindingData.Factory.create(
                resolvedTexts,
                surveyPoint.isMandatory,
                surveyPoint.surveyPointImage
            ),
            commentHint = resolvedTexts.commentHint
        )
    }

    override fun toSavedState(): Bundle {
        return bundleOf(
            "SAVED_STATE" to MicroSurveyPointSmileyScaleContentView.SavedState(
                selectedAnswerId = selectedAnswerId,
                commentsByAnswer = comments.snapshot(),
                wasAnswerWithCommentSelectedFirst = wasAnswerWithCommentSelectedFirst
            )
        )
    }

    fun onAnswerSelected(answerId: Long) {
        selectedAnswerId = answerId
        // The id is set first so that `isCommentAvailable` reflects the new answer. Validation
        // listeners are notified before auto-submit, so they see the updated state first.
        if (isCommentAvailable) wasAnswerWithCommentSelectedFirst = true
        onValidationChanged?.invoke()
        if (canSubmitImmediately) onAutoSubmitRequested?.invoke()
    }

    fun onCommentChanged(text: String) {
        // Listeners are notified only when `update` returns true.
        if (comments.update(selectedAnswerId, text)) {
            onValidationChanged?.invoke()
        }
    }
}
