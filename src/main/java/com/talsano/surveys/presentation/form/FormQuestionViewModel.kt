/*
 * Keeps the text typed into each field of a form survey point, keyed by field id, and turns it
 * into answers, a validation state and a saved-state bundle. The view reports edits through
 * onFieldInputChanged, which stores the value and then fires onValidationChanged. validationState
 * and answer are rebuilt from the map on every read. toSavedState writes a SavedState under
 * "SAVED_STATE", and the constructor reads it back through restoreFieldValues.
 */
package com.talsano.surveys.presentation.form

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.form.micro.MicroSurveyPointFormContentView
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.SubmitInterceptingQuestion
import com.talsano.surveys.presentation.page.create
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder

internal class FormQuestionViewModel(
    override val surveyPoint: SurveyFormSurveyPoint,
    private val resolvedTexts: ResolvedQuestionTexts,
    savedState: Bundle? = null,
) : QuestionViewModel, SubmitInterceptingQuestion {

    override val pointId: Long = surveyPoint.id

    override val answerType: SurveyAnswerType = SurveyAnswerType.FORM

    /**
     * Filled at construction from savedState; a field id with no entry counts as empty text.
     */
    private val fieldValues = restoreFieldValues(savedState)

    override var onSubmitRequested: (() -> Unit)? = null
    override var onAutoSubmitRequested: (() -> Unit)? = null
    override var onValidationChanged: (() -> Unit)? = null
    /**
     * Should return true when the view's fields are valid; while it is null, submission is not
     * blocked.
     */
    var onValidateFieldsRequested: (() -> Boolean)? = null

    /**
     * Built fresh on each read, with one answer per field in surveyPoint.fields order; an
     * untouched field gives empty content.
     */
    override val answer: List<SurveyAnswer>
        get() = surveyPoint.fields.map { field ->
            SurveyAnswer().apply {
                answerType = field.fieldType
                content = fieldValues[field.id] ?: ""
                answerId = field.id
            }
        }

    val bindingData: MicroSurveyPointFormContentView.BindingData
        get() = MicroSurveyPointFormContentView.BindingData(
            surveyPoint,
            QuestionHeaderBindingData.Factory.create(
                resolvedTexts,
                surveyPoint.isMandatory,
                surveyPoint.surveyPointImage,
            )
        )

    /**
     * Not cached, so it always reflects the latest fieldValues.
     */
    override val validationState: QuestionValidationState get() = computeValidationState()

    // Submission is blocked when the field validation callback reports invalid input.
    override fun interceptSubmit(): Boolean {
        // With no callback set, isValid defaults to true and this returns false, letting the
        // submit go through.
        val isValid = onValidateFieldsRequested?.invoke() ?: true
        return !isValid
    }

    fun onFieldInputChanged(fieldId: Long, value: String) {
        // The value is stored before the listener fires, so a listener that reads validationState
        // sees the new input.
        fieldValues[fieldId] = value
        onValidationChanged?.invoke()
    }

    override fun toSavedState(): Bundle {
        // LinkedHashMap keeps field order; only ids of current fields are written, so stray
        // entries are dropped and unset fields are saved as "".
        val inputs = LinkedHashMap<Long, String>()
        surveyPoint.fields.forEach { field ->
            inputs[field.id] = fieldValues[field.id] ?: ""
        }
        return bundleOf("SAVED_STATE" to MicroSurveyPointFormContentView.SavedState(inputs))
    }

    private fun computeValidationState(): QuestionValidationState {
        // For example, with two required fields where one holds only spaces, isNullOrBlank is
        // true, so the result is false; with no required fields, all on an empty list gives true.
        val requiredFields = surveyPoint.fields.filter { it.required }
        val allRequiredFilled = requiredFields.all { field ->
            !fieldValues[field.id].isNullOrBlank()
        }
        return QuestionValidationStateBuilder.buildFormValidationState(allRequiredFilled)
    }

    private fun restoreFieldValues(savedState: Bundle?): MutableMap<Long, String> {
        val snapshot = savedState?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MultipleSurveyBundles.readFormSavedState(bundle) as MicroSurveyPointFormContentView.SavedState?
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>("SAVED_STATE") as? MicroSurveyPointFormContentView.SavedState
            }
        }
        // With no bundle or no stored state, the map starts empty; toMutableMap gives a separate
        // map, so later edits do not change the snapshot.
        return snapshot?.inputs?.toMutableMap() ?: mutableMapOf()
    }
}
