/*
 * Holds the selection and per-answer comments for one multiple-choice survey question and turns
 * them into submitted answers, validation state and view binding data. The answer order is fixed
 * at construction, either from the saved bundle or from the shuffler, and the same bundle then
 * restores selections and comments. Toggles and comment edits change two shared collections and
 * then fire onValidationChanged. Single-selection answers are exclusive: picking one clears every
 * other pick, and picking a regular answer drops any selected single-selection one. toSavedState
 * writes item states and order under "SAVED_STATE" so a later construction can rebuild the same
 * screen.
 */
package com.talsano.surveys.presentation.multiple

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.isSatisfiedBy
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.micro.QuestionOptionsShuffler
import com.talsano.surveys.presentation.multiple.micro.MicroSurveyPointMultipleContentView.AnswerItemState
import com.talsano.surveys.presentation.multiple.micro.MicroSurveyPointMultipleContentView.BindingData
import com.talsano.surveys.presentation.multiple.micro.MicroSurveyPointMultipleContentView.SavedState
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder

internal class MultipleChoiceQuestionViewModel(
    override val surveyPoint: SurveyQuestionSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
    savedState: Bundle? = null
) : QuestionViewModel {

    override val pointId: Long = surveyPoint.id

    override val answerType: SurveyAnswerType = SurveyAnswerType.MULTIPLE

    override var onValidationChanged: (() -> Unit)? = null

    override var onAutoSubmitRequested: (() -> Unit)? = null

    private val orderedAnswers: List<QuestionPointAnswer> = createOrderedAnswers(savedState)

    private val selectedIds: MutableSet<Long> = mutableSetOf()

    private val commentsByAnswerId: MutableMap<Long, String> = mutableMapOf()

    /**
     * This block must stay below the two collection declarations, since restoring before they are
     * initialized would write into null fields.
     */
    init {
        restoreFromSavedState(savedState)
    }

    /**
     * The header is marked as required when the question is mandatory or a selection-limit text
     * exists. In that case headerTexts also swaps that text in as the label.
     */
    val bindingData: BindingData
        get() = BindingData(
            surveyPoint,
            orderedAnswers,
            QuestionHeaderBindingData.Factory.create(
                headerTexts,
                surveyPoint.isMandatory || selectionInformation.isNotBlank(),
                surveyPoint.surveyPointImage
            ),
            resolvedTexts.commentHint
        )

    /**
     * Returns a copy, so callers cannot change the internal selection through it.
     */
    val selectedAnswerIds: Set<Long>
        get() = selectedIds.toSet()

    /**
     * Error describing why the current selection does not satisfy the configured
     * limits. Null when the selection is valid.
     */
    val selectionLimitError: SelectionLimitError?
        get() {
            // Validity depends on both the count of picks and whether an exclusive answer is among
            // them.
            val selectionLimit = settings.selectionLimitOrDefault
            val isValid = selectionLimit.isSatisfiedBy(
                selectedAnswers.size,
                isSingleSelectionAnswerSelected()
            )
            return if (isValid) null else SelectionLimitError.from(selectionLimit)
        }

    fun onAnswerToggled(answerId: Long) {
        // An id not found in orderedAnswers gives null and falls through to a regular toggle. It
        // lands in selectedIds, but selectedAnswers filters it out.
        val answer = orderedAnswers.find { it.id == answerId }
        if (answer?.singleSelection == true) {
            toggleSingleSelectionAnswer(answerId)
        } else {
            toggleRegularAnswer(answerId)
        }
        onValidationChanged?.invoke()
    }

    fun onCommentChanged(answerId: Long, comment: String) {
        // Comments are stored even for unselected answers, and blank text is stored too. Readers
        // of the map decide whether a comment counts.
        commentsByAnswerId[answerId] = comment
        onValidationChanged?.invoke()
    }

    /**
     * The output follows the display order because selectedAnswers filters orderedAnswers. A
     * comment is sent only when it is non-blank and the answer allows commenting; otherwise it is
     * null.
     */
    override val answer: List<SurveyAnswer> get() = selectedAnswers.map { answer ->
        val isCommentAvailable = answer.addingCommentAvailable == true
        val comment = commentsByAnswerId[answer.id].orEmpty().takeIf {
            it.isNotBlank() && isCommentAvailable
        }

        SurveyAnswer().apply {
            questionAnswerId = answer.id
            this.answer = answer.possibleAnswer.orEmpty()
            this.comment = comment
        }
    }

    override val validationState: QuestionValidationState get() = computeValidationState()

    @Suppress("ReturnCount")
    private fun computeValidationState(): QuestionValidationState {
        val needToOpenCommentArea = selectedAnswers.filter { it.addingCommentAvailable == true }
        // Every selected answer that allows comments needs a non-blank comment. With no such
        // answers the check passes.
        val allCommentsAreValid =
            needToOpenCommentArea.isEmpty() || needToOpenCommentArea.all { answer ->
                val commentImage = commentsByAnswerId[answer.id]
                !commentImage.isNullOrBlank()
            }

        return QuestionValidationStateBuilder.buildMultipleChoiceValidationState(
            settings,
            selectedAnswers.size,
            isSingleSelectionAnswerSelected(),
            allCommentsAreValid
        )
    }

    @Suppress("DEPRECATION")
    private fun createOrderedAnswers(savedState: Bundle?): List<QuestionPointAnswer> {
        // A missing bundle, or a value of another type under the key, yields a null order, and the
        // shuffler then decides the order itself.
        val savedAnswerOrder = savedState?.let { bundle ->
            val withoutBooleanState = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    bundle.getParcelable("SAVED_STATE", SavedState::class.java)
                }
                else -> {
                    bundle.getParcelable<Parcelable>("SAVED_STATE") as? SavedState
                }
            }
            withoutBooleanState
        }?.answerOrder

        return QuestionOptionsShuffler.shuffleListIfNecessary(
            surveyPoint,
            savedAnswerOrder
        )
    }

    @Suppress("DEPRECATION")
    private fun restoreFromSavedState(savedState: Bundle?) {
        val micro = savedState?.let { bundle ->
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    bundle.getParcelable("SAVED_STATE", SavedState::class.java)
                }
                else -> {
                    bundle.getParcelable<Parcelable>("SAVED_STATE") as? SavedState
                }
            }
        }

        // Only selected flags and non-empty comments are copied back. Unselected items with empty
        // comments leave no trace.
        micro?.answerItemStates?.forEach { (answerId, itemState) ->
            if (itemState.isSelected) selectedIds.add(answerId)
            if (itemState.comment.isNotEmpty()) {
                commentsByAnswerId[answerId] = itemState.comment
            }
        }
    }

    private val selectedAnswers: List<QuestionPointAnswer>
        get() = orderedAnswers.filter { it.id in selectedIds }

    private val selectedSingleSelectionAnswer: QuestionPointAnswer?
        get() = selectedAnswers.firstOrNull { it.singleSelection == true }

    private val settings: SurveyPointMultipleSettings
        get() = surveyPoint.settings as SurveyPointMultipleSettings

    private val headerTexts: ResolvedQuestionTexts
        get() = resolvedTexts.copy(
            questionLabel = selectionInformation.takeIf { it.isNotBlank() }
                ?: resolvedTexts.questionLabel
        )

    private val selectionInformation: String
        get() = settings.selectionLimitOrDefault.text

    private fun isSingleSelectionAnswerSelected(): Boolean =
        selectedSingleSelectionAnswer != null

    private fun toggleRegularAnswer(answerId: Long) {
        when {
            // Example: with {3, 5} selected and 7 single-selection, toggling 3 gives {5}. Toggling
            // 3 again after 7 was picked removes 7 and gives {3}.
            selectedIds.contains(answerId) -> selectedIds.remove(answerId)
            else -> {
                deselectSingleSelectionAnswer()
                selectedIds.add(answerId)
            }
        }
    }

    private fun toggleSingleSelectionAnswer(answerId: Long) {
        when {
            selectedIds.contains(answerId) -> selectedIds.remove(answerId)
            else -> {
                // Clearing first makes the exclusive answer the only pick, so {3, 5} becomes {7}.
                selectedIds.clear()
                selectedIds.add(answerId)
            }
        }
    }

    private fun deselectSingleSelectionAnswer() {
        selectedSingleSelectionAnswer?.id?.let(selectedIds::remove)
    }

    override fun toSavedState(): Bundle = Bundle().apply {
        // States are keyed over surveyPoint.answers, so selected ids outside that list are not
        // saved. Every listed answer gets an entry, even when it is unselected and has an empty
        // comment.
        val itemStates = surveyPoint.answers.associate { answer ->
            answer.id to AnswerItemState(
                selectedIds.contains(answer.id),
                commentsByAnswerId[answer.id].orEmpty()
            )
        }
        // The shown order is saved so the next construction reuses it instead of shuffling again.
        val order = orderedAnswers.map { it.id }
        putParcelable(
            "SAVED_STATE",
            SavedState(itemStates, order)
        )
    }

}
