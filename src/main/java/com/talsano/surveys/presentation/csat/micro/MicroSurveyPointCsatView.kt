/*
 * Shows a CSAT survey point as a card with a header, rating content, an optional disclaimer, a
 * submit control and a footer, and passes their user events out through public callback
 * properties. The constructor inflates the layout, finds the child views, applies window insets
 * and wires listeners. bindData must then run before anything that reads bindingData. The submit
 * state is recomputed from rating selection, comment text and disclaimer acceptance whenever
 * content validation changes or the disclaimer checkbox toggles. Answers pair the content's survey
 * answers with the disclaimer checkbox state, and inject tints the background and hands the color
 * scheme to each child.
 */
package com.talsano.surveys.presentation.csat.micro

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.cardview.widget.CardView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.isVisible

import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.getCheckboxStateToSend
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.base.SurveyPointViewAnswer
import com.talsano.surveys.presentation.base.micro.adjustCardHeightToPresentationStyle
import com.talsano.surveys.presentation.widget.MicroDisclaimerView
import com.talsano.surveys.presentation.widget.MicroSubmitView
import com.talsano.surveys.presentation.widget.create
import com.talsano.surveys.presentation.widget.MicroSurveyFooter
import com.talsano.surveys.presentation.widget.MicroSurveyHeader
import com.talsano.surveys.presentation.widget.SubmitViewConfiguration
import com.talsano.surveys.presentation.widget.SubmitViewState
import com.talsano.surveys.presentation.widget.SurveyHeaderBindingData
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.TalsanoViewUtils
import com.talsano.surveys.utils.extensions.mergeWith

class MicroSurveyPointCsatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val cardView: CardView
    private val containerView: ViewGroup
    private val wrapperView: ViewGroup
    private val surveyHeaderView: MicroSurveyHeader
    private val contentView: MicroSurveyPointCsatContentView
    private val disclaimerView: MicroDisclaimerView
    private val submitView: MicroSubmitView
    private val footerView: MicroSurveyFooter

    /**
     * Assigned only in bindData; as a lateinit property, reading it earlier (via
     * disclaimerSettings, getAnswer, getCurrentValidationState or updateSubmitState) throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bindingData: BindingData

    var onSubmitClick: (() -> Unit)? = null
    /**
     * The Boolean is canSubmitImmediately(), so callers learn whether a rating alone completes the
     * point.
     */
    var onAnswerSelected: ((SurveyPointViewAnswer, Boolean) -> Unit)? = null
    var onBackClick: (() -> Unit)? = null
    var onCloseSurveyClick: (() -> Unit)? = null
    var onPoweredByClick: (() -> Unit)? = null

    init {
        val root = inflate(context, R.layout.view_micro_survey_point_csat, this)

        cardView = root.findViewById(R.id.view_micro_survey_point_csat_card)
        containerView = root.findViewById(R.id.view_micro_survey_point_csat_container)
        wrapperView = root.findViewById(R.id.view_micro_survey_point_csat_wrapper)
        surveyHeaderView = root.findViewById(R.id.view_micro_survey_point_csat_survey_header)
        contentView = root.findViewById(R.id.view_micro_survey_point_csat_content)
        disclaimerView = root.findViewById(R.id.view_micro_survey_point_csat_disclaimer)
        submitView = root.findViewById(R.id.view_micro_survey_point_csat_submit)
        footerView = root.findViewById(R.id.view_micro_survey_point_csat_footer)

        setupContentWindowInsets()
        setupListeners()
    }

    /**
     * Reads disclaimerSettings from bindingData, so it must run after bindingData is assigned;
     * null settings hide the view, and each checkbox toggle re-evaluates the submit state.
     */
    private fun bindDisclaimer(savedState: Bundle?) {
        disclaimerView.bindData(MicroDisclaimerView.BindingData(disclaimerSettings), savedState)
        disclaimerView.isVisible = disclaimerSettings != null

        disclaimerView.onCheckboxToggle = { updateSubmitState() }
    }

    /**
     * True only when no comment field is offered and no disclaimer checkbox is shown; for example,
     * a visible checkbox makes this false even with the comment unavailable.
     */
    private fun canSubmitImmediately(): Boolean =
        !isCommentAvailable() && !hasDisclaimerCheckbox()

    /**
     * The checkbox state is null when the point has no disclaimer settings, otherwise derived from
     * whether the disclaimer is currently accepted.
     */
    private fun createPointViewAnswer(answers: List<SurveyAnswer>): SurveyPointViewAnswer = SurveyPointViewAnswer(
        answers,
        disclaimerSettings?.getCheckboxStateToSend(disclaimerView.isDisclaimerAccepted())
    )

    private val disclaimerSettings: DisclaimerSettings?
        get() = bindingData.pointSettings.disclaimerSettings

    /**
     * Comparing to true treats missing settings the same as a hidden checkbox.
     */
    private fun hasDisclaimerCheckbox(): Boolean =
        disclaimerSettings?.checkboxVisible == true

    private fun isCommentAvailable(): Boolean = bindingData.contentBindingData.isCommentAvailable()

    /**
     * Gives the container safe-area paddings, and passes the disclaimer, submit and footer views
     * to applyKeyboardMargin on the wrapper.
     */
    private fun setupContentWindowInsets() {
        with(TalsanoViewUtils) {
            containerView.applySafeContentPaddings()

            wrapperView.applyKeyboardMargin(
                listOf(
                    disclaimerView,
                    submitView,
                    footerView
                )
            )
        }
    }

    private fun setupListeners() {
        // The content reports one selected answer, wrapped in a one-element list so it goes
        // through the same answer builder as getAnswer.
        contentView.onAnswerSelected = {
            val pointViewAnswer = createPointViewAnswer(listOf(it))
            onAnswerSelected?.invoke(pointViewAnswer, canSubmitImmediately())
        }

        // A debounced listener, so rapid repeated taps on close are filtered before reaching
        // onCloseSurveyClick.
        surveyHeaderView.setOnCloseButtonListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View?) {
                onCloseSurveyClick?.invoke()
            }
        })
        submitView.onSubmitClick = { onSubmitClick?.invoke() }
        submitView.onBackClick = { onBackClick?.invoke() }
        footerView.onPoweredByClick = { onPoweredByClick?.invoke() }
    }

    /**
     * Rebuilds the submit view's state from the bound submit configuration and a freshly computed
     * validation state; called on bind, on content validation updates and on disclaimer toggles.
     */
    private fun updateSubmitState() {
        val submitViewState = SubmitViewState.Factory.create(
            viewConfig = bindingData.submitViewConfig,
            validationState = getCurrentValidationState()
        )
        submitView.setState(submitViewState)
    }

    /**
     * The order matters: bindingData is stored first because the disclaimer binding and submit
     * update read it, content is bound before its validation listener is attached, and
     * updateSubmitState runs last to set the initial submit state.
     */
    fun bindData(data: BindingData, savedState: Bundle?) {
        this.bindingData = data

        val isNotFullScreen = !data.isFullScreen
        cardView.adjustCardHeightToPresentationStyle(isNotFullScreen)
        with(TalsanoViewUtils) {
            cardView.applySafeCardMargins(isNotFullScreen)
        }

        contentView.bindData(data.contentBindingData, savedState)
        contentView.setOnValidationStateUpdate { updateSubmitState() }

        surveyHeaderView.bindData(data.surveyHeaderBindingData)
        footerView.isVisible = data.isFooterVisible

        bindDisclaimer(savedState)

        updateSubmitState()
    }

    fun getAnswer(): SurveyPointViewAnswer {
        return createPointViewAnswer(contentView.getAnswer())
    }

    /**
     * Merges the content and disclaimer UI state into one Bundle; bindData passes its savedState
     * to both of those children, so this Bundle can be fed back there.
     */
    fun getCurrentUiState(): Bundle = contentView.getCurrentUiState().mergeWith(disclaimerView.getCurrentUiState())

    /**
     * A rating counts as selected when the content has a non-null selectedAnswer, and the comment
     * counts as filled only when its text is neither null nor blank, so whitespace-only input
     * counts as empty.
     */
    fun getCurrentValidationState(): QuestionValidationState {
        return QuestionValidationStateBuilder.buildRatingValidationState(
            settings = bindingData.pointSettings,
            isRatingSelected = contentView.selectedAnswer != null,
            isCommentAvailable(),
            !contentView.getCommentFieldText().isNullOrBlank(),
            disclaimerView.isDisclaimerAccepted()
        )
    }

    /**
     * SRC_IN keeps the shape and alpha of the container's background drawable while painting it in
     * the scheme's background color.
     */
    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        val filter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            colorScheme.background,
            BlendModeCompat.SRC_IN
        )
        containerView.background.colorFilter = filter

        surveyHeaderView.inject(viewDependencies, colorScheme)
        contentView.inject(viewDependencies, colorScheme)
        footerView.inject(colorScheme)
        submitView.inject(viewDependencies, colorScheme)
        disclaimerView.inject(viewDependencies, colorScheme)
    }

    data class BindingData(
        val contentBindingData: MicroSurveyPointCsatContentView.BindingData,
        val surveyHeaderBindingData: SurveyHeaderBindingData,
        val submitViewConfig: SubmitViewConfiguration,
        val isFooterVisible: Boolean,
        val isFullScreen: Boolean,
    ) {

        val surveyPoint: SurveyQuestionSurveyPoint = contentBindingData.surveyPoint
        /**
         * Computed once when the BindingData is created; the cast throws ClassCastException if the
         * survey point's settings are not CSAT settings.
         */
        val pointSettings: SurveyPointCsatSettings = surveyPoint.settings as SurveyPointCsatSettings
    }
}
