/*
 * Coordinates one survey page made of one or more question view models and an optional disclaimer
 * checkbox, and forwards page-level actions to the shared SurveyViewModel. The init block wires
 * each question's callbacks: validation changes bubble up through onValidationChanged, auto-submit
 * requests pass through tryAutoSubmit, and submit-intercepting questions can trigger the page
 * submit. Validation is recomputed from the questions and the disclaimer state on every read.
 * Submitting builds one SurveyPageAnswer for all questions, hands it to SurveyViewModel, and may
 * then request that a CTA link be opened.
 */
package com.talsano.surveys.presentation.page

import android.app.Activity
import android.content.Context
import androidx.core.os.bundleOf
import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.ButtonLinkCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.getCheckboxStateToSend
import com.talsano.surveys.entities.survey.theme.Theme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.SurveyViewModel
import com.talsano.surveys.utils.FeatureFlags

internal class SurveyPageViewModel(
    private val surveyViewModel: SurveyViewModel,
    private val pageConfiguration: SurveyPageConfiguration,
    val viewDependencies: ViewDependencies,
    val logger: SdkLogger,
    val questionViewModels: List<QuestionViewModel>,
    val currentLanguageCode: String?,
    private val surveyMessages: SurveyMessages,
    private val disclaimerSettings: DisclaimerSettings?,
    initialDisclaimerAccepted: Boolean = false,
) {

    var onValidationChanged: (() -> Unit)? = null
    var onOpenLinkRequested: ((ButtonLinkCtaSettings) -> Unit)? = null

    /**
     * Changes only through onDisclaimerToggle; the caller supplies the starting value, such as a
     * restored page state.
     */
    var disclaimerAccepted: Boolean = initialDisclaimerAccepted
        private set

    /**
     * There is no cached value, so each read reflects the current state of every question and of
     * the checkbox.
     */
    val validationState: QuestionValidationState
        get() = computeValidationState()

    private fun computeValidationState(): QuestionValidationState {
        val disclaimerSettings = disclaimerSettings
        // Passes when there is no disclaimer, when its checkbox is hidden, when it is optional, or
        // when it is accepted. A visible, required, unticked checkbox yields false and blocks
        // submission.
        val checkboxOk = disclaimerSettings == null ||
            !disclaimerSettings.checkboxVisible ||
            !disclaimerSettings.checkboxRequired ||
            disclaimerAccepted

        // On a page with several questions, every question must succeed, and the default submit
        // button is never hidden.
        return if (hasMultipleQuestions) {
            QuestionValidationState(
                isSuccess = questionViewModels.all { it.validationState.isSuccess } && checkboxOk,
                hideDefaultSubmitButton = false,
            )
        } else {
            // first() throws on an empty list, so a page needs at least one question.
            val base = questionViewModels.first().validationState
            // A single question may hide the default submit button only while no disclaimer
            // checkbox is visible. If the question asks to hide it but the checkbox shows, the
            // result is false, so the user can still submit after ticking the box.
            val disclaimerVisible = disclaimerSettings != null && disclaimerSettings.checkboxVisible
            QuestionValidationState(
                isSuccess = base.isSuccess && checkboxOk,
                hideDefaultSubmitButton = base.hideDefaultSubmitButton && !disclaimerVisible,
            )
        }
    }

    private val firstPoint: SurveyPoint
        get() = questionViewModels.first().surveyPoint

    private val hasMultipleQuestions: Boolean
        get() = questionViewModels.size > 1

    init {
        questionViewModels.forEach { qvm ->
            qvm.onValidationChanged = { onValidationChanged?.invoke() }
            qvm.onAutoSubmitRequested = { tryAutoSubmit(qvm) }
            if (qvm is SubmitInterceptingQuestion) {
                // An intercepting question can submit later through this callback, and that path
                // still re-checks validation in submitPageAnswer.
                qvm.onSubmitRequested = { submitPageAnswer() }
            }
        }
    }

    fun onAttachedToPage() {
        questionViewModels.forEach { qvm ->
            if (qvm is SubmitInterceptingQuestion) {
                qvm.onAttachedToPage()
            }
        }
    }

    fun onDisclaimerToggle(accepted: Boolean) {
        disclaimerAccepted = accepted
        // Notifies the listener so the view can re-read validationState after the checkbox
        // changes.
        onValidationChanged?.invoke()
    }

    fun getBindingData(context: Context): SurveyPageView.BindingData {
        return SurveyPageView.BindingData(
            surveyViewModel.getSurveyHeaderBindingData(
                context,
                firstPoint,
                currentLanguageCode,
            ),
            surveyViewModel.getSubmitViewConfiguration(
                context,
                firstPoint,
                surveyMessages,
                hasMultipleQuestions,
            ),
            pageConfiguration.isFooterVisible,
            isFullScreen(),
            questionViewModels,
            disclaimerSettings,
            disclaimerAccepted,
        )
    }

    fun getSurveyTheme(context: Context): Theme? {
        return surveyViewModel.getSurveyTheme(context)
    }

    /**
     * Each question's state is stored under its own point id. The disclaimer flag is stored under
     * the first point's id, and only when a disclaimer exists.
     */
    fun savePageState() {
        questionViewModels.forEach { qvm ->
            surveyViewModel.savePointState(qvm.pointId, qvm.toSavedState())
        }
        if (disclaimerSettings != null) {
            surveyViewModel.savePageState(
                firstPoint.id,
                bundleOf(
                    "PAGE_DISCLAIMER_ACCEPTED" to disclaimerAccepted,
                )
            )
        }
    }

    fun onSurveyClosed() {
        surveyViewModel.onSurveyClosed()
    }

    fun onPoweredByClick(activity: Activity) {
        surveyViewModel.onPoweredByClick(activity)
    }

    fun isFullScreen(): Boolean = pageConfiguration.isFullScreen

    fun getPointId(): Long = firstPoint.id

    fun onBack() {
        surveyViewModel.onPageBack()
    }

    fun onSubmit() {
        if (!validationState.isSuccess) return
        // singleOrNull gives null on a multi-question page, so only a single-question page can be
        // intercepted. A true result means the question takes over and may submit later through
        // onSubmitRequested.
        val interceptor = questionViewModels.singleOrNull() as? SubmitInterceptingQuestion
        if (interceptor?.interceptSubmit() == true) return
        submitPageAnswer()
    }

    fun onLanguageSelected(langCode: String) {
        surveyViewModel.onLanguageSelected(langCode)
    }

    fun dispose() {
        questionViewModels.forEach { vm ->
            if (vm is DisposableQuestion) {
                vm.dispose()
            }
        }
    }

    private fun submitPageAnswer() {
        // Checked again because the onSubmitRequested path reaches here without going through
        // onSubmit.
        if (!validationState.isSuccess) return

        val surveyPageAnswer = SurveyPageAnswer(
            pointAnswers = questionViewModels.map { buildPointAnswer(it) },
            disclaimerAccepted = disclaimerSettings?.let {
                getCheckboxStateToSend(it, disclaimerAccepted)
            },
        )
        surveyViewModel.onPageSubmit(surveyPageAnswer)

        // The link is requested only after the answer has been handed off, only while the
        // multi-question flag is off, and only when the first point carries ButtonLinkCtaSettings.
        val ctaSettings = (firstPoint as? SurveyCtaSurveyPoint)?.ctaSettings
        if (!FeatureFlags.isMultipleQuestionsPerPageEnabled &&
            ctaSettings is ButtonLinkCtaSettings
        ) {
            onOpenLinkRequested?.invoke(ctaSettings)
        }
    }

    private fun buildPointAnswer(questionVm: QuestionViewModel): SurveyPageAnswer.PointAnswer {
        // An empty answer list is replaced by one default SurveyAnswer, so every point sends at
        // least one entry.
        val answers = questionVm.answer.ifEmpty { listOf(SurveyAnswer()) }
        return SurveyPageAnswer.PointAnswer(
            pointId = questionVm.pointId,
            answers = answers,
        )
    }

    private fun tryAutoSubmit(questionViewModel: QuestionViewModel) {
        // Auto-submit applies only to single-question pages whose question is mandatory.
        if (hasMultipleQuestions || !questionViewModel.surveyPoint.isMandatory) return
        // Never auto-submit when the disclaimer checkbox is shown
        if (disclaimerSettings?.checkboxVisible == true) return
        val isFirstSubmit = pageConfiguration.isFirstSurveyPoint &&
            !surveyViewModel.wasQuestionAlreadySubmitted(questionViewModel.surveyPoint)
        // Example: a later point on a page without navigation buttons submits at once, while the
        // same point on a page with buttons waits for the user. The first survey point
        // auto-submits only until it has been submitted.
        val shouldAutoSubmit = isFirstSubmit || !pageConfiguration.hasNavigationButtons
        if (shouldAutoSubmit) {
            // Routed through onSubmit, so validation and interception still apply.
            onSubmit()
        }
    }
}
