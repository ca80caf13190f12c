/*
 * Holds the state of a matrix question, where each row takes one column from the settings scale
 * and may carry a comment for each column. The constructor restores row order and per-row state
 * from an optional Bundle, building the order first because the row states are built from it. The
 * content view reports column picks, comment edits and expansion through the on* methods, which
 * rewrite the row state map; picks and comments also fire onValidationChanged. validationState and
 * answer both read that map, and toSavedState writes order and states back.
 */
package com.talsano.surveys.presentation.matrix

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.matrix.MatrixColumn
import com.talsano.surveys.entities.survey.questions.question.matrix.SurveyPointMatrixSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.micro.QuestionOptionsShuffler
import com.talsano.surveys.presentation.matrix.micro.MicroSurveyPointMatrixContentView
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder

internal class MatrixQuestionViewModel(
    override val surveyPoint: SurveyQuestionSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
    savedState: Bundle? = null
) : QuestionViewModel {

    override val pointId: Long = surveyPoint.id
    override val answerType: SurveyAnswerType = SurveyAnswerType.MATRIX
    /**
     * Must stay above rowStateByAnswerId, whose initializer iterates this list; declaring it later
     * would leave it unset when that initializer runs.
     */
    private val orderedAnswers = createOrderedAnswers(savedState)
    /**
     * A linked map in row order, with one key per row id, so updates for any other id are ignored.
     */
    private val rowStateByAnswerId = createInitialRowStates(savedState)

    override var onValidationChanged: (() -> Unit)? = null
    override var onAutoSubmitRequested: (() -> Unit)? = null

    /**
     * Cast on every read; settings of another type throw ClassCastException.
     */
    private val settings: SurveyPointMatrixSettings
        get() = surveyPoint.settings as SurveyPointMatrixSettings

    val bindingData: MicroSurveyPointMatrixContentView.BindingData
        get() = MicroSurveyPointMatrixContentView.BindingData(
            surveyPoint,
            orderedAnswers,
            QuestionHeaderBindingData.Factory.create(
                resolvedTexts,
                surveyPoint.isMandatory,
                surveyPoint.surveyPointImage
            ),
            resolvedTexts.commentHint
        )

    /**
     * Example: three rows with two picked gives areAllAnswersProvided false, whatever the comments
     * are.
     */
    override val validationState: QuestionValidationState
        get() {
            val areAllAnswersProvided = areAllAnswersProvided()
            // Only rows with a selected column that allow comments need a non-blank comment
            val areAllCommentsProvided = orderedAnswers
                .filter { selectedColumnFor(it.id) != null && it.addingCommentAvailable == true }
                .all { answer -> !commentForSelectedColumn(answer.id).isNullOrBlank() }

            return QuestionValidationStateBuilder.buildMatrixValidationState(
                settings,
                areAllAnswersProvided,
                areAllCommentsProvided
            )
        }

    /**
     * Returns an empty list unless every row has a selected column that still exists in the scale,
     * so partial matrices are never sent.
     */
    override val answer: List<SurveyAnswer> get() {
        val areAllAnswersProvided = areAllAnswersProvided()
        if (!areAllAnswersProvided) {
            return emptyList()
        }
        return orderedAnswers.map { answer ->
            val rowState = rowStateByAnswerId.getValue(answer.id)
            // The guard above makes this non-null for every row.
            val selectedColumn = selectedColumnFor(answer.id)!!
            SurveyAnswer().apply {
                questionAnswerId = answer.id
                content = selectedColumn.id.toString()
                // Only the comment typed under the selected column is sent, and a blank one
                // becomes null; comments under other columns stay in state but are dropped.
                comment = rowState.columnComments[selectedColumn.id]
                    ?.takeIf { answer.addingCommentAvailable == true && it.isNotBlank() }
                // A null row label is sent as an empty string.
                matrixGroupName = answer.possibleAnswer.orEmpty()
                matrixColumnName = selectedColumn.name
            }
        }
    }

    /**
     * Comments already typed for any column are kept, so switching back to a column shows its
     * earlier comment.
     */
    fun onColumnSelected(answerId: Long, columnId: Long) {
        updateRowState(answerId) { it.copy(selectedColumnId = columnId) }
        onValidationChanged?.invoke()
    }

    /**
     * Adding the pair replaces any earlier comment for the same column.
     */
    fun onCommentChanged(answerId: Long, columnId: Long, comment: String) {
        updateRowState(answerId) { state ->
            state.copy(columnComments = state.columnComments + (columnId to comment))
        }
        onValidationChanged?.invoke()
    }

    /**
     * Expansion does not affect validation, so no callback fires.
     */
    fun onExpandedChanged(answerId: Long, isExpanded: Boolean) {
        updateRowState(answerId) { state ->
            state.copy(isExpanded = isExpanded)
        }
    }

    override fun toSavedState(): Bundle {
        return bundleOf(
            "SAVED_STATE" to MicroSurveyPointMatrixContentView.SavedState(
                answerItemStates = rowStateByAnswerId.toMap(),
                answerOrder = orderedAnswers.map { it.id }
            )
        )
    }

    /**
     * With no rows this is true, and answer then returns an empty list.
     */
    private fun areAllAnswersProvided(): Boolean =
        orderedAnswers.all { selectedColumnFor(it.id) != null }

    private fun commentForSelectedColumn(answerId: Long): String? {
        val selectedColumn = selectedColumnFor(answerId) ?: return null
        return rowStateByAnswerId[answerId]?.columnComments?.get(selectedColumn.id)
    }

    /**
     * A stored id that is no longer in the scale yields null, so the row counts as unanswered.
     */
    private fun selectedColumnFor(answerId: Long): MatrixColumn? {
        val selectedColumnId = rowStateByAnswerId[answerId]?.selectedColumnId ?: return null
        return settings.scale.firstOrNull { it.id == selectedColumnId }
    }

    private fun updateRowState(
        answerId: Long,
        transform: (MicroSurveyPointMatrixContentView.AnswerItemState) -> MicroSurveyPointMatrixContentView.AnswerItemState
    ) {
        val currentState = rowStateByAnswerId[answerId] ?: return
        rowStateByAnswerId[answerId] = transform(currentState)
    }

    /**
     * The shuffler receives the restored row id order, or null when there is no bundle or saved
     * state, and returns the final order.
     */
    private fun createOrderedAnswers(savedState: Bundle?): List<QuestionPointAnswer> {
        val restoredAnswerIds = savedState
            ?.let { bundle ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    MultipleSurveyBundles.readMatrixSavedState(bundle) as MicroSurveyPointMatrixContentView.SavedState?
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(FIELD_SAVED_STATE) as? MicroSurveyPointMatrixContentView.SavedState
                }
            }
            ?.answerOrder
        return QuestionOptionsShuffler.shuffleListIfNecessary(
            surveyPoint,
            restoredAnswerIds
        )
    }

    /**
     * Example: rows 10, 20, 30 with a saved state only for 20 give row 20 its saved state, row 10
     * a new expanded state and row 30 a new collapsed one, both with no column and no comments.
     */
    private fun createInitialRowStates(
        savedState: Bundle?
    ): MutableMap<Long, MicroSurveyPointMatrixContentView.AnswerItemState> {
        val savedStates = savedState
            ?.let { bundle ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    MultipleSurveyBundles.readMatrixSavedState(bundle) as MicroSurveyPointMatrixContentView.SavedState?
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(FIELD_SAVED_STATE) as? MicroSurveyPointMatrixContentView.SavedState
                }
            }
            ?.answerItemStates
            .orEmpty()
        // Rows without a restored state start collapsed, except the first one
        return orderedAnswers
            .mapIndexed { index, answer ->
                answer.id to (
                    savedStates[answer.id]
                        ?: MicroSurveyPointMatrixContentView.AnswerItemState(null, index == 0, emptyMap())
                    )
            }
            .toMap(linkedMapOf())
    }

    companion object {
        /**
         * Equals the literal key written by toSavedState, so the pre-API-33 path reads back what
         * was saved.
         */
        private const val FIELD_SAVED_STATE = "SAVED_STATE"
    }
}
