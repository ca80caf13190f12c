/*
 * Shows one multiple-choice survey question, either as a card or full screen, built from a header,
 * the answer options, an optional disclaimer checkbox, a submit bar and a footer. The host calls
 * inject to apply colors and bindData to supply the question. Anything that reads bindingData must
 * run after bindData. Each change to the options or the disclaimer rebuilds the validation state
 * from the live selections and pushes it to the submit bar. The answer and currentUiState getters
 * read back the selections and the savable UI state.
 */
package com.talsano.surveys.presentation.multiple.micro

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

import com.talsano.surveys.R_2
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.getCheckboxStateToSend
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.base.SurveyPointViewAnswer
import com.talsano.surveys.presentation.base.micro.adjustCardHeightToPresentationStyle
import com.talsano.surveys.presentation.widget.MicroDisclaimerView
import com.talsano.surveys.presentation.widget.MicroSubmitView
import com.talsano.surveys.presentation.widget.MicroSurveyFooter
import com.talsano.surveys.presentation.widget.MicroSurveyHeader
import com.talsano.surveys.presentation.widget.SubmitViewConfiguration
import com.talsano.surveys.presentation.widget.SubmitViewState
import com.talsano.surveys.presentation.widget.SurveyHeaderBindingData
import com.talsano.surveys.presentation.widget.create
import com.talsano.surveys.utils.QuestionValidationStateBuilder
import com.talsano.surveys.utils.TalsanoViewUtils
import com.talsano.surveys.utils.extensions.mergeWith

class MicroSurveyPointMultipleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val cardView: CardView
    private val containerView: ViewGroup
    private val wrapperView: ViewGroup
    private val surveyHeaderView: MicroSurveyHeader
    private val contentView: MicroSurveyPointMultipleContentView
    private val disclaimerView: MicroDisclaimerView
    private val submitView: MicroSubmitView
    private val footerView: MicroSurveyFooter
    /**
     * Set only by bindData; being lateinit, any read before that throws
     * UninitializedPropertyAccessException, which covers disclaimerSettings, updateSubmitState,
     * currentValidationState and answer.
     */
    private lateinit var bindingData: BindingData

    /**
     * Read again from the bound settings on each access; null means the question has no
     * disclaimer, so the checkbox is hidden and answer carries no checkbox state.
     */
    private val disclaimerSettings: DisclaimerSettings?
        get() = bindingData.pointSettings.disclaimerSettings

    /**
     * Host callbacks; each is invoked with a safe call, so one left null makes the matching tap do
     * nothing.
     */
    var onCloseSurveyClick: (() -> Unit)? = null
    var onSubmitClick: (() -> Unit)? = null
    var onBackClick: (() -> Unit)? = null
    var onPoweredByClick: (() -> Unit)? = null

    /**
     * These steps depend only on the child views, so they run once here, before any data is bound.
     */
    init {
        val view = inflate(context, R_2.layout.view_micro_survey_point_multiple, this)
        cardView = view.findViewById(R_2.id.view_micro_survey_point_multiple_card)
        containerView = view.findViewById(R_2.id.view_micro_survey_point_multiple_container)
        wrapperView = view.findViewById(R_2.id.view_micro_survey_point_multiple_wrapper)
        surveyHeaderView = view.findViewById(R_2.id.view_micro_survey_point_multiple_survey_header)
        contentView = view.findViewById(R_2.id.view_micro_survey_point_multiple_content)
        disclaimerView = view.findViewById(R_2.id.view_micro_survey_point_multiple_disclaimer)
        submitView = view.findViewById(R_2.id.view_micro_survey_point_multiple_submit)
        footerView = view.findViewById(R_2.id.view_micro_survey_point_multiple_footer)
        setupContentWindowInsets()
        setupListeners()
    }

    /**
     * The saved state is passed through so a restored checkbox keeps its value, and each toggle
     * refreshes the submit bar so it follows acceptance.
     */
    private fun bindDisclaimer(savedState: Bundle?) {
        disclaimerView.bindData(MicroDisclaimerView.BindingData(disclaimerSettings), savedState)
        disclaimerView.visibility = if (disclaimerSettings != null) View.VISIBLE else View.GONE

        disclaimerView.onCheckboxToggle = {
            updateSubmitState()
        }
    }

    /**
     * The container gets safe-area padding, while the keyboard margin is applied within the
     * wrapper to the disclaimer, submit bar and footer.
     */
    private fun setupContentWindowInsets() {
        TalsanoViewUtils.applySafeContentPaddings(containerView)
        val insetViews = listOf(disclaimerView, submitView, footerView)
        TalsanoViewUtils.applyKeyboardMargin(wrapperView, insetViews)
    }

    private fun setupListeners() {
        // Only the close button goes through a DebouncingOnClickListener; submit, back and
        // powered-by forward straight to the host callbacks.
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
     * Called from bindData, from content validation updates and from disclaimer toggles, so the
     * bar state is recomputed from scratch each time.
     */
    internal fun updateSubmitState() {
        submitView.state =
            SubmitViewState.Factory.create(bindingData.submitViewConfig, currentValidationState)
    }

    /**
     * Nothing is cached: every read combines the bound settings, the current answer items and the
     * disclaimer acceptance.
     */
    val currentValidationState: QuestionValidationState
        get() = QuestionValidationStateBuilder.buildMultipleChoiceValidationState(
            settings = bindingData.pointSettings,
            options = contentView.answerItems,
            isDisclaimerChecked = disclaimerView.isDisclaimerAccepted
        )

    /**
     * bindingData is stored first because bindDisclaimer and updateSubmitState read it, and the
     * final updateSubmitState runs after the content and disclaimer have restored savedState. For
     * example, isFullScreen false gives isCard true, so the card height and margins take the card
     * style.
     */
    fun bindData(data: BindingData, savedState: Bundle?) {
        bindingData = data
        val isCard = !data.isFullScreen
        adjustCardHeightToPresentationStyle(cardView, isCard)
        TalsanoViewUtils.applySafeCardMargins(cardView, isCard)
        contentView.bindData(data.contentBindingData, savedState)
        contentView.setOnValidationStateUpdate {
            updateSubmitState()
        }
        surveyHeaderView.bindData(data.surveyHeaderBindingData)
        footerView.isVisible = data.isFooterVisible
        bindDisclaimer(savedState)
        updateSubmitState()
    }

    /**
     * Pairs the content answer with the checkbox state to send; with no disclaimer settings the
     * second value is null.
     */
    val answer: SurveyPointViewAnswer
        get() = SurveyPointViewAnswer(
            contentView.answer,
            disclaimerSettings?.getCheckboxStateToSend(disclaimerView.isDisclaimerAccepted)
        )

    /**
     * One Bundle holding both content and disclaimer state, which can later be passed back to
     * bindData as savedState.
     */
    val currentUiState: Bundle
        get() = contentView.currentUiState
            .mergeWith(disclaimerView.currentUiState)

    /**
     * SRC_IN keeps the background drawable's shape but paints it in the scheme's background color.
     */
    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        containerView.background.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorScheme.background, BlendModeCompat.SRC_IN)
        surveyHeaderView.inject(viewDependencies, colorScheme)
        contentView.inject(viewDependencies, colorScheme)
        footerView.inject(colorScheme)
        submitView.inject(viewDependencies, colorScheme)
        disclaimerView.inject(viewDependencies, colorScheme)
    }

    data class BindingData(
        val contentBindingData: MicroSurveyPointMultipleContentView.BindingData,
        val surveyHeaderBindingData: SurveyHeaderBindingData,
        val submitViewConfig: SubmitViewConfiguration,
        val isFooterVisible: Boolean,
        val isFullScreen: Boolean
    ) {
        /**
         * The cast runs when BindingData is constructed, so a point whose settings are another
         * type throws ClassCastException right there.
         */
        val pointSettings = contentBindingData.surveyPoint.settings as SurveyPointMultipleSettings
    }
}
