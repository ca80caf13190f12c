/*
 * Shows a free-text survey question in the micro survey layout and handles its submit, back, close
 * and powered-by actions. When onViewCreated runs, it stores the display engine, restores any
 * saved UI state for the point, binds the view with data built from the point displayer, and
 * attaches listeners. On a valid submit, the answer goes straight to the displayer, or, with AI
 * follow-up enabled, a coroutine first asks for a follow-up question. The view's UI state is saved
 * to the view model on each stop, keyed by the point id.
 */
package com.talsano.surveys.presentation.text.micro

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.micro.MicroSurveyPointFragment
import com.talsano.surveys.presentation.text.FollowUpQuestionEvent
import com.talsano.surveys.presentation.text.SurveyPointTextDisplayer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MicroSurveyPointTextFragment :
    MicroSurveyPointFragment(R.layout.fragment_micro_survey_point_text) {

    /**
     * Assigned in onViewCreated before setupView, so bindingData and setupListeners must not run
     * before that.
     */
    private lateinit var displayEngine: DisplayEngine

    /**
     * Tracks the in-flight follow-up request so repeated submit taps do not start parallel
     * requests.
     */
    private var followUpQuestionJob: Job? = null

    /**
     * Built anew on each read; the footer is shown only when the engine does not ask to hide it,
     * and a missing placeholder message becomes an empty string.
     */
    private val bindingData: MicroSurveyPointTextView.BindingData
        get() {
            val point = surveyPoint
            val headerBindingData = pointDisplayer.questionHeaderBindingData
            val placeholder = pointDisplayer.surveyMessages.inputTextPlaceholder ?: ""
            val followUpLimit = textDisplayer.followUpLimit
            val containerBindingData = MicroSurveyPointTextContentView.BindingData(
                point,
                headerBindingData,
                placeholder,
                followUpLimit
            )
            return MicroSurveyPointTextView.BindingData(
                containerBindingData,
                pointDisplayer.getSurveyHeaderBindingData(requireContext()),
                pointDisplayer.getSubmitViewConfiguration(requireContext()),
                !displayEngine.shouldHideFooter(),
                displayEngine.isSurveyFullScreen
            )
        }

    private val pointView: MicroSurveyPointTextView
        get() = requireView().findViewById(R.id.fragment_micro_survey_point_text_view)

    /**
     * Casts on each access and throws if the displayer holds another kind of point.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = pointDisplayer.surveyPoint as SurveyQuestionSurveyPoint

    private val textDisplayer: SurveyPointTextDisplayer
        get() = pointDisplayer as SurveyPointTextDisplayer

    private fun isFollowUpRequestRunning() = followUpQuestionJob?.isActive == true

    // With AI follow-up enabled, a follow-up question is requested instead of submitting right away.
    fun onSubmitClick() {
        if (pointView.currentValidationState.isSuccess) {
            if (pointView.isAiFollowUpEnabled) {
                if (!isFollowUpRequestRunning()) {
                    // Launched in the view lifecycle scope, so the request is cancelled when the
                    // view is destroyed.
                    followUpQuestionJob = viewLifecycleOwner.lifecycleScope.launch {
                        requestFollowUpQuestion()
                    }
                }
            } else {
                pointDisplayer.onQuestionSubmit(pointView.getAnswer())
            }
        }
    }

    private suspend fun requestFollowUpQuestion() {
        pointView.showProgressAnimation(true)

        val followUpQuestionEvent =
            textDisplayer.requestFollowUpQuestion(pointView.getAnswers())

        pointView.showProgressAnimation(false)

        when (followUpQuestionEvent) {
            // On error the current answer is submitted as is, so a failed request never leaves the
            // user stuck.
            FollowUpQuestionEvent.Error -> {
                pointDisplayer.onQuestionSubmit(pointView.getAnswer())
            }

            is FollowUpQuestionEvent.Success -> {
                // The question is added to the view without submitting; a later submit tap runs
                // these checks again.
                pointView.addFollowUpQuestion(followUpQuestionEvent.question)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        saveUiState()
    }

    private fun saveUiState() {
        val bundle = pointView.getCurrentUiState()
        surveyViewModel.savePointState(surveyPoint.id, bundle)
    }

    private fun setupView(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        // Read before binding so bindData can reapply state saved in onStop.
        val uiState = surveyViewModel.restorePointState(surveyPoint.id)
        pointView.inject(viewDependencies, colorScheme)
        pointView.bindData(bindingData, uiState)
        setupListeners()
    }

    private fun setupListeners() {
        // The method references below bind to these captured instances at setup time.
        val pointView = pointView
        val displayEngine = displayEngine
        pointView.setOnCloseSurveyClick(displayEngine::surveyClosed)

        pointView.setOnSubmitClick(::onSubmitClick)

        val pointDisplayer = pointDisplayer

        pointView.setOnBackClick(pointDisplayer::onBackClick)

        // This lambda reads pointDisplayer at click time and passes the current activity, which
        // may be null.
        pointView.setOnPoweredByClick {
            this.pointDisplayer.onPoweredByClick(activity)
        }
    }

    public override fun onViewCreated(
        view: View,
        viewDependencies: ViewDependencies,
        displayEngine: DisplayEngine,
        colorScheme: ColorScheme,
    ) {
        super.onViewCreated(view, viewDependencies, displayEngine, colorScheme)
        this.displayEngine = displayEngine
        setupView(viewDependencies, colorScheme)
    }
}
