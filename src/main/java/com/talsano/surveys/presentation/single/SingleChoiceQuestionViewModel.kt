/*
 * Holds the UI state of a single-choice survey question: the display order of its options, the one
 * selected answer, a comment per answer, and a flag that is set once any answer allowing a comment
 * has been chosen. Selecting an answer or editing a comment updates this state and fires
 * onValidationChanged. Selecting also fires onAutoSubmitRequested, unless that flag is set. The
 * answer and validationState getters recompute from the state on every read. toSavedState writes a
 * SavedState parcelable under "SAVED_STATE", and the constructor reads it back twice: once for the
 * option order, then in init for the selection, the comments and the flag.
 */
package com.talsano.surveys.presentation.single

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.micro.QuestionOptionsShuffler
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.single.micro.MicroSurveyPointSingleContentView
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder

internal class SingleChoiceQuestionViewModel(
    override val surveyPoint: SurveyQuestionSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
    savedState: Bundle? = null
) : QuestionViewModel {

    override val pointId = surveyPoint.id
    override val answerType = SurveyAnswerType.SINGLE

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the order is
     * fixed here before restoreFromSavedState fills the mutable fields declared below.
     */
    private val orderedAnswers: List<QuestionPointAnswer> = createOrderedAnswers(savedState)
    private var selectedAnswerId: Long? = null
    private val commentsByAnswerId = mutableMapOf<Long, String>()
    /**
     * Once true, this stays true: onAnswerSelected only ORs into it, and it is saved and restored
     * with the rest of the state.
     */
    private var wasAnswerWithCommentSelectedFirst = false

    override var onAutoSubmitRequested: (() -> Unit)? = null
    override var onValidationChanged: (() -> Unit)? = null

    /**
     * This is an unchecked cast, so reading it when the point carries settings of another type
     * throws ClassCastException.
     */
    private val settings: SurveyPointSingleSettings
        get() = surveyPoint.settings as SurveyPointSingleSettings

    private val canSubmitImmediately: Boolean
        get() = !wasAnswerWithCommentSelectedFirst

    init {
        restoreFromSavedState(savedState)
    }

    /**
     * Returns at most one SurveyAnswer, and an empty list when nothing is selected or the selected
     * id matches none of the point's answers.
     */
    override val answer: List<SurveyAnswer> get() {
        selectedAnswerId?.let { answerId ->
            val answer = surveyPoint.answers.firstOrNull { it.id == answerId } ?: return emptyList()
            val addingCommentAvailable = answer.addingCommentAvailable == true
            val comment = commentsByAnswerId[answerId] ?: ""
            return listOf(
                SurveyAnswer().apply {
                    this.questionAnswerId = answerId
                    // An answer with no possibleAnswer is sent as an empty string.
                    this.answer = answer.possibleAnswer ?: ""
                    // A comment of "  " becomes null, and so does any comment typed under an
                    // answer that does not allow comments.
                    this.comment = if (comment.isNotBlank() && addingCommentAvailable) comment else null
                }
            )
        }
        return emptyList()
    }

    /**
     * Uses orderedAnswers rather than surveyPoint.answers, so the view shows the same order that
     * toSavedState persists.
     */
    fun getBindingData(): MicroSurveyPointSingleContentView.BindingData {
        return MicroSurveyPointSingleContentView.BindingData(
            surveyPoint,
            orderedAnswers,
            QuestionHeaderBindingData.Factory.create(
                resolvedTexts,
                surveyPoint.isMandatory,
                surveyPoint.surveyPointImage
            ),
            resolvedTexts.commentHint
        )
    }

    override val validationState: QuestionValidationState get() {
        return computeValidationState()
    }

    /**
     * Collects whether something is selected, whether that answer allows a comment, and its
     * comment ("" if none), then leaves the actual rule to QuestionValidationStateBuilder.
     */
    private fun computeValidationState(): QuestionValidationState {
        val hasSelection = selectedAnswerId != null
        val selectedAnswer = selectedAnswerId?.let { id ->
            surveyPoint.answers.firstOrNull { it.id == id }
        }
        val addingCommentAvailable = selectedAnswer?.addingCommentAvailable == true
        val selectedComment = selectedAnswerId?.let { commentsByAnswerId[it] } ?: ""

        return QuestionValidationStateBuilder.buildSingleChoiceValidationState(
            settings,
            hasSelection,
            addingCommentAvailable,
            selectedComment,
            wasAnswerWithCommentSelectedFirst
        )
    }

    /**
     * For example, selecting A (no comment allowed) first leaves the flag false and requests
     * auto-submit. Selecting B (comment allowed) sets the flag, and after that even reselecting A
     * no longer auto-submits.
     */
    fun onAnswerSelected(answerId: Long) {
        selectedAnswerId = answerId
        val addingCommentAvailable = surveyPoint.answers.firstOrNull { it.id == answerId }?.addingCommentAvailable == true
        wasAnswerWithCommentSelectedFirst = wasAnswerWithCommentSelectedFirst || addingCommentAvailable

        // Validation is notified before any auto-submit, so listeners see the new selection first.
        onValidationChanged?.invoke()

        if (canSubmitImmediately) {
            onAutoSubmitRequested?.invoke()
        }
    }

    /**
     * Comments are kept per answer even when that answer is not selected, so typed text survives
     * switching answers. Only the selected answer's comment reaches answer and validationState.
     */
    fun onCommentChanged(answerId: Long, comment: String) {
        commentsByAnswerId[answerId] = comment
        onValidationChanged?.invoke()
    }

    /**
     * Every answer of the point gets an entry, with comment "" when none was typed and isSelected
     * true only for the current selection.
     */
    override fun toSavedState(): Bundle {
        val answersStates = surveyPoint.answers.associate { answer ->
            val isSelected = selectedAnswerId == answer.id
            val comment = commentsByAnswerId[answer.id] ?: ""
            answer.id to MicroSurveyPointSingleContentView.AnswerItemState(isSelected, comment)
        }

        return bundleOf(
            Pair(
                "SAVED_STATE",
                MicroSurveyPointSingleContentView.SavedState(
                    answerItemStates = answersStates,
                    wasAnswerWithCommentSelectedFirst = wasAnswerWithCommentSelectedFirst,
                    answerOrder = orderedAnswers.map { it.id }
                )
            )
        )
    }

    private fun restoreFromSavedState(savedState: Bundle?) {
        if (savedState == null) return
        // API 33 and above read through the MultipleSurveyBundles helper, while older versions use
        // the deprecated getParcelable with the same key.
        val parcelable: Parcelable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MultipleSurveyBundles.getSavedStateParcelable(savedState) as Parcelable?
        } else {
            @Suppress("DEPRECATION")
            savedState.getParcelable<Parcelable>("SAVED_STATE") as? MicroSurveyPointSingleContentView.SavedState
        }
        // A bundle without a SavedState leaves every field at its default.
        val savedMicroSurvey = parcelable as MicroSurveyPointSingleContentView.SavedState? ?: return

        // If several entries were marked selected, the last one iterated wins.
        savedMicroSurvey.answerItemStates.forEach { (answerId, answerState) ->
            if (answerState.isSelected) {
                selectedAnswerId = answerId
            }
            // Empty comments are skipped, which matches the "" that toSavedState writes for
            // answers without one.
            if (answerState.comment.isNotEmpty()) {
                commentsByAnswerId[answerId] = answerState.comment
            }
        }

        wasAnswerWithCommentSelectedFirst = savedMicroSurvey.wasAnswerWithCommentSelectedFirst
    }

    private fun createOrderedAnswers(savedState: Bundle?): List<QuestionPointAnswer> {
        var order: List<Long>? = null
        if (savedState != null) {
            val parcelable: Parcelable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MultipleSurveyBundles.getSavedStateParcelable(savedState) as Parcelable?
            } else {
                @Suppress("DEPRECATION")
                savedState.getParcelable<Parcelable>("SAVED_STATE") as? MicroSurveyPointSingleContentView.SavedState
            }
            val savedMicroSurvey = parcelable as MicroSurveyPointSingleContentView.SavedState?
            order = savedMicroSurvey?.answerOrder
        }
        // The saved id order, or null when there is no saved state or it has none, is passed with
        // the point to QuestionOptionsShuffler.
        return QuestionOptionsShuffler.shuffleListIfNecessary(surveyPoint, order)
    }
}
