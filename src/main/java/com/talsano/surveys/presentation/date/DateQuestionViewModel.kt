/*
 * Holds the state of a date question, a picked date and an optional comment, and turns it into
 * validation results, answer payloads, binding data and saved-state bundles. UI code calls
 * onSelectDate to request a picker through a callback, then reports back through onDateSelected
 * and onCommentChanged. Both of these fire onValidationChanged so the host can re-read
 * validationState. State is restored from a bundle in init and written back by toSavedState, both
 * under the "SAVED_STATE" key using the content view's SavedState parcelable.
 */
package com.talsano.surveys.presentation.date

import androidx.core.os.bundleOf
import app.diagnostics.PlatformCompat
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.date.micro.MicroSurveyPointDateContentView
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.TalsanoLocalDate
import com.talsano.surveys.utils.TalsanoLocalDateFormatter

internal class DateQuestionViewModel(
    override val surveyPoint: SurveyQuestionSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
    savedState: Bundle? = null
) : QuestionViewModel {

    override val pointId: Long = surveyPoint.id

    override val answerType: SurveyAnswerType = SurveyAnswerType.DATE

    override var onValidationChanged: (() -> Unit)? = null

    override var onAutoSubmitRequested: (() -> Unit)? = null

    /**
     * Cast on every access, so the survey point's settings must be date settings or each read
     * throws.
     */
    private val settings: SurveyPointDateSettings
        get() = surveyPoint.settings as SurveyPointDateSettings

    private var selectedDate: TalsanoLocalDate? = null
    private var commentText: String = ""

    var onSelectedDateChanged: ((TalsanoLocalDate) -> Unit)? = null
    var onShowDatePickerRequested: ((TalsanoLocalDate?) -> Unit)? = null

    init {
        restoreFromSavedState(savedState)
    }

    /**
     * Only two booleans reach the builder: whether a date is chosen and whether the comment has
     * non-whitespace text, so a comment of "   " counts as empty.
     */
    private fun computeValidationState(): QuestionValidationState {
        return QuestionValidationStateBuilder.buildDateValidationState(
            settings,
            selectedDate != null,
            commentText.isNotBlank()
        )
    }

    private fun restoreFromSavedState(savedState: Bundle?) {
        savedState ?: return
        // Older API levels use the untyped getParcelable with a safe cast, so a value of another
        // type yields null.
        val restored = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PlatformCompat.readMicroSurveySavedState(savedState) as MicroSurveyPointDateContentView.SavedState?
        } else {
            @Suppress("DEPRECATION")
            savedState.getParcelable<Parcelable>("SAVED_STATE") as? MicroSurveyPointDateContentView.SavedState
        }
        // When nothing is restored the fields keep their defaults, a null date and an empty
        // comment.
        if (restored != null) {
            selectedDate = restored.selectedDate
            commentText = restored.commentFieldText
        }
    }

    fun onCommentChanged(text: String) {
        commentText = text
        onValidationChanged?.invoke()
    }

    fun onSelectDate() {
        // Passes the current selection, or null when none has been chosen yet.
        onShowDatePickerRequested?.invoke(selectedDate)
    }

    fun onDateSelected(date: TalsanoLocalDate) {
        // The date is stored before the callbacks run, so listeners that read validationState or
        // answer already see it.
        selectedDate = date
        onSelectedDateChanged?.invoke(date)
        onValidationChanged?.invoke()
    }

    override val answer: List<SurveyAnswer> get() {
        val formattedDate = selectedDate?.let {
            TalsanoLocalDateFormatter.formatAsRespondentDate(it)
        }
        // The comment survives only when it is non-blank and the settings enable comments. With no
        // date and comments disabled, the answer is an empty list. With only a date, content and
        // answer both hold the formatted date and comment is null.
        val comment = commentText.takeIf { it.isNotBlank() && settings.addComment }

        if (formattedDate == null && comment == null) {
            return emptyList()
        }

        return listOf(SurveyAnswer().apply {
            content = formattedDate
            answer = formattedDate
            this.comment = comment
        })
    }

    override val validationState: QuestionValidationState get() {
        return computeValidationState()
    }

    /**
     * The header data is built from the resolved texts, the mandatory flag and the point's image.
     */
    fun getBindingData(): MicroSurveyPointDateContentView.BindingData {
        return MicroSurveyPointDateContentView.BindingData(
            surveyPoint,
            QuestionHeaderBindingData.Factory.create(resolvedTexts, surveyPoint.isMandatory, surveyPoint.surveyPointImage),
            resolvedTexts.commentHint,
            selectedDate
        )
    }

    /**
     * Writes under the same key that restoreFromSavedState reads, so this bundle can be passed
     * back into the constructor.
     */
    override fun toSavedState(): Bundle {
        return bundleOf(
            "SAVED_STATE" to MicroSurveyPointDateContentView.SavedState(
                selectedDate = selectedDate,
                commentFieldText = commentText
            )
        )
    }
}
