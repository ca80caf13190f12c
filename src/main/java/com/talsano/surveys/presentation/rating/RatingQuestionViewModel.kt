/*
 * Holds the state of a single-choice rating question: the selected answer id, comment text per
 * answer, and a flag recording whether an answer allowing a comment was ever chosen. The UI
 * reports events through onAnswerSelected and onCommentChanged, which update that state and fire
 * onValidationChanged and, when no comment can follow, onAutoSubmitRequested. answer and
 * validationState are recomputed from the current state on every read. toSavedState packs the
 * state into a Bundle, which the constructor restores when it is passed back as savedState.
 */
package com.talsano.surveys.presentation.rating

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.talsano.surveys.display.comments.AnswerComments
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.SurveyPointRatingSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder

internal class RatingQuestionViewModel(
    override val surveyPoint: SurveyQuestionSurveyPoint,
    override val answerType: SurveyAnswerType,
    private val resolvedTexts: ResolvedQuestionTexts,
    savedState: Bundle? = null
) : QuestionViewModel {

    override val pointId: Long = surveyPoint.id

    override var onAutoSubmitRequested: (() -> Unit)? = null
    override var onValidationChanged: (() -> Unit)? = null
    /**
     * Yields one answer only when the selected id matches an entry in surveyPoint.answers; no
     * selection, or an id that matches nothing, gives an empty list.
     */
    override val answer: List<SurveyAnswer>
        get() = selectedAnswerId
            ?.let { id -> surveyPoint.answers.firstOrNull { it.id == id } }
            ?.let { selectedAnswer ->
                listOf(
                    SurveyAnswer().apply {
                        questionAnswerId = selectedAnswer.id
                        answer = selectedAnswer.possibleAnswer
                        // A comment is sent only if it is non-blank and the selected answer allows
                        // comments; text typed for another answer is ignored.
                        comment = commentText.takeIf { it.isNotBlank() && isCommentAvailable }
                    }
                )
            } ?: emptyList()

    override val validationState: QuestionValidationState get() = computeValidationState()

    val bindingData: RatingContentBindingData
        get() = RatingContentBindingData(
            surveyPoint = surveyPoint,
            questionHeaderBindingData = QuestionHeaderBindingData.Factory.create(
                resolvedTexts,
                surveyPoint.isMandatory,
                surveyPoint.surveyPointImage
            ),
            commentHint = resolvedTexts.commentHint
        )

    private var selectedAnswerId: Long? = null
    private val comments = AnswerComments<Long>()
    private var wasAnswerWithCommentSelectedFirst = false

    /**
     * The init block comes after the field declarations so that restored values are not
     * overwritten by their initializers.
     */
    init {
        restoreFromSavedState(savedState)
    }

    private fun computeValidationState(): QuestionValidationState {
        return QuestionValidationStateBuilder.buildRatingValidationState(
            settings,
            isAnswerProvided = selectedAnswerId != null,
            isCommentAvailableForSelected = isCommentAvailable,
            isCommentProvided = commentText.isNotBlank(),
            wasAnswerWithCommentSelectedFirst = wasAnswerWithCommentSelectedFirst
        )
    }

    /**
     * Validation listeners are notified before any auto-submit, so they see the new selection
     * first.
     */
    fun onAnswerSelected(answerId: Long) {
        selectedAnswerId = answerId
        if (isCommentAvailable) {
            // This flag is set here and nowhere else is it cleared, so it stays true once any
            // comment-capable answer has been picked.
            wasAnswerWithCommentSelectedFirst = true
        }
        onValidationChanged?.invoke()
        if (canSubmitImmediately) {
            onAutoSubmitRequested?.invoke()
        }
    }

    fun onCommentChanged(text: String) {
        // Listeners are notified only when update returns true.
        if (comments.update(selectedAnswerId, text)) {
            onValidationChanged?.invoke()
        }
    }

    /**
     * The key must match the one read on the pre-Tiramisu path of restoreFromSavedState.
     */
    override fun toSavedState(): Bundle = bundleOf(
        "SAVED_STATE" to RatingContentSavedState(
            selectedAnswerId = selectedAnswerId,
            commentsByAnswer = comments.snapshot(),
            wasAnswerWithCommentSelectedFirst = wasAnswerWithCommentSelectedFirst
        )
    )

    /**
     * surveyPoint.settings must be a SurveyPointRatingSettings, or the cast throws whenever
     * validation state is computed.
     */
    private val settings: SurveyPointRatingSettings
        get() = surveyPoint.settings as SurveyPointRatingSettings

    private val isCommentAvailable: Boolean
        get() = surveyPoint.isCommentAvailableFor(selectedAnswerId)

    private val commentText: String
        get() = comments.textFor(selectedAnswerId)

    private fun restoreFromSavedState(savedState: Bundle?) {
        if (savedState != null) {
            // On Tiramisu and later the read goes through MultipleSurveyBundles; older versions
            // use the deprecated getParcelable with a safe cast. A null result leaves the defaults
            // in place.
            val saved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MultipleSurveyBundles.readRatingSavedState(savedState) as RatingContentSavedState?
            } else {
                @Suppress("DEPRECATION")
                savedState.getParcelable<Parcelable>("SAVED_STATE") as? RatingContentSavedState
            }
            if (saved != null) {
                selectedAnswerId = saved.selectedAnswerId
                comments.restore(saved.commentsByAnswer)
                wasAnswerWithCommentSelectedFirst = saved.wasAnswerWithCommentSelectedFirst
            }
        }
    }

    /**
     * Example: pick an answer that allows a comment, then one that does not; the flag is already
     * true, so the second pick does not auto-submit.
     */
    private val canSubmitImmediately: Boolean
        get() = !isCommentAvailable && !wasAnswerWithCommentSelectedFirst
}
