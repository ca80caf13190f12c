/*
 * Renders one survey page inside a card: a header, a RecyclerView of questions and, when the
 * inflated layout has a wrapper, a separate disclaimer, submit and footer area below the list.
 * When the wrapper is absent (treated as landscape), those three parts instead become list items
 * built by buildPageItems and handled by SurveyPageAdapter. inject must run before bindData,
 * because the lateinit adapter is created there. bindData stores BindingData, which later
 * submit-state rebinds and disclaimer toggles read, so it must precede updateValidationState in
 * portrait. Clicks from child views and the adapter are forwarded to the public nullable
 * callbacks, and keyboard insets switch the portrait footer on and off.
 */
package com.talsano.surveys.presentation.page

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.widget.MicroDisclaimerView
import com.talsano.surveys.presentation.widget.MicroSubmitView
import com.talsano.surveys.presentation.widget.MicroSurveyFooter
import com.talsano.surveys.presentation.widget.MicroSurveyHeader
import com.talsano.surveys.presentation.widget.SubmitViewConfiguration
import com.talsano.surveys.presentation.widget.SubmitViewState
import com.talsano.surveys.presentation.widget.SurveyHeaderBindingData
import com.talsano.surveys.presentation.widget.create
import com.talsano.surveys.utils.ScreenUtils
import com.talsano.surveys.utils.TalsanoViewUtils
import com.talsano.surveys.utils.extensions.setupScrollOnInputFocus
import com.talsano.surveys.presentation.base.micro.adjustCardHeightToPresentationStyle

internal class SurveyPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * Everything needed to render a page; it is kept in bindingData so later rebinds can reuse it
     * without the caller passing it again.
     */
    data class BindingData(
        val surveyHeaderBindingData: SurveyHeaderBindingData,
        val submitViewConfig: SubmitViewConfiguration,
        val isFooterVisible: Boolean,
        val isFullScreen: Boolean,
        val questionViewModels: List<QuestionViewModel>,
        val disclaimerSettings: DisclaimerSettings?,
        val disclaimerAccepted: Boolean,
    )

    /**
     * Each callback is nullable, and events arriving while it is unset are dropped.
     */
    var onCloseSurveyClick: (() -> Unit)? = null
    var onBackClick: (() -> Unit)? = null
    var onSubmitClick: (() -> Unit)? = null
    var onPoweredByClick: (() -> Unit)? = null
    var onLanguageSelected: ((String) -> Unit)? = null
    var onDisclaimerToggle: ((Boolean) -> Unit)? = null

    private val cardView: CardView
    private val containerView: ViewGroup
    private val surveyHeaderView: MicroSurveyHeader
    private val recyclerView: RecyclerView
    /**
     * These four are nullable because findViewById returns null when the inflated layout variant
     * lacks the view; isLandscape tests the wrapper's absence.
     */
    private val wrapperView: ViewGroup?
    private val disclaimerView: MicroDisclaimerView?
    private val submitView: MicroSubmitView?
    private val footerView: MicroSurveyFooter?

    private var isFooterEnabled = false
    /**
     * Written by the window insets listener and read by bindFooterVisibility.
     */
    private var isKeyboardVisible = false
    /**
     * Null means no layout manager has been chosen yet, so the first updateLayoutManager call
     * always installs one.
     */
    private var isUsingCenteringLayout: Boolean? = null

    /**
     * updateValidationState ignores states equal to the current one, so a state equal to this
     * initial value is never pushed to the submit UI.
     */
    private var validationState: QuestionValidationState = QuestionValidationState(true, false)
    private lateinit var bindingData: BindingData
    private lateinit var adapter: SurveyPageAdapter

    /**
     * Views are looked up first because the inset, listener and scroll setup below all reference
     * them.
     */
    init {
        inflate(context, R.layout.view_micro_survey_page, this).let {
            cardView = it.findViewById(R.id.view_micro_survey_page_card)
            containerView = it.findViewById(R.id.view_micro_survey_page_container)
            surveyHeaderView = it.findViewById(R.id.view_micro_survey_page_survey_header)
            recyclerView = it.findViewById(R.id.view_micro_survey_page_recycler)
            wrapperView = it.findViewById(R.id.view_micro_survey_page_wrapper)
            disclaimerView = it.findViewById(R.id.view_micro_survey_page_disclaimer)
            submitView = it.findViewById(R.id.view_micro_survey_page_submit)
            footerView = it.findViewById(R.id.view_micro_survey_page_footer)
        }
        setupContentWindowInsets()
        setupListeners()
        configureAutoScrollToInputs()
    }

    /**
     * The adapter must already exist through inject; otherwise bindContent fails on the
     * uninitialized lateinit property.
     */
    fun bindData(data: BindingData) {
        bindingData = data
        bindCardView(data)
        bindSurveyHeader(data)
        bindContent(data)
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        val backgroundColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            colorScheme.background,
            BlendModeCompat.SRC_IN
        )
        // The drawable is mutated before filtering so the tint does not spread to other views that
        // share the same drawable state.
        containerView.background.mutate().colorFilter = backgroundColorFilter
        surveyHeaderView.inject(viewDependencies, colorScheme)
        disclaimerView?.inject(viewDependencies, colorScheme)
        submitView?.inject(viewDependencies, colorScheme)
        footerView?.inject(colorScheme)
        // The adapter's disclaimer toggle also updates the stored bindingData, so
        // disclaimerAccepted stays current for later rebuilds of the page items.
        adapter = SurveyPageAdapter(viewDependencies, colorScheme).apply {
            onDisclaimerToggle = { isChecked ->
                this@SurveyPageView.bindingData = this@SurveyPageView.bindingData.copy(disclaimerAccepted = isChecked)
                this@SurveyPageView.onDisclaimerToggle?.invoke(isChecked)
            }
        }
        // Disables item animations so replacing the list applies without animated transitions.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
    }

    /**
     * In landscape the submit button is a list item, so the state goes to the adapter; in portrait
     * it goes to the standalone submit view.
     */
    fun updateValidationState(state: QuestionValidationState) {
        if (validationState == state) return
        validationState = state
        if (isLandscape()) {
            adapter.updateSubmitValidationState(state)
        } else {
            bindSubmitState()
        }
    }

    private fun bindCardView(data: BindingData) {
        // Full-screen pages pass false for both the card height adjustment and the safe margins.
        val shouldApplyHeight = !data.isFullScreen
        cardView.adjustCardHeightToPresentationStyle(shouldApplyHeight)
        TalsanoViewUtils.applySafeCardMargins(cardView, shouldApplyHeight)
    }

    private fun bindSurveyHeader(data: BindingData) {
        surveyHeaderView.bindData(data.surveyHeaderBindingData)
    }

    private fun bindContent(data: BindingData) {
        // In landscape the adapter hosts the submit, back and powered-by controls, so their clicks
        // are forwarded from it; in portrait the standalone views are bound instead.
        if (isLandscape()) {
            adapter.apply {
                onSubmitClick = { this@SurveyPageView.onSubmitClick?.invoke() }
                onBackClick = { this@SurveyPageView.onBackClick?.invoke() }
                onPoweredByClick = { this@SurveyPageView.onPoweredByClick?.invoke() }
            }
        } else {
            bindDisclaimerState(data)
            bindFooterState(data)
            bindSubmitState()
        }

        updateLayoutManager(data.isFullScreen)
        recyclerView.clearFocus()
        adapter.submitList(buildPageItems(data))
    }

    /**
     * The checkbox state is passed in a bundle under the IS_DISCLAIMER_CHECKBOX_CHECKED key.
     */
    private fun bindDisclaimerState(data: BindingData) {
        val disclaimerSettings = data.disclaimerSettings
        if (disclaimerSettings == null) {
            disclaimerView?.visibility = View.GONE
        } else {
            disclaimerView?.visibility = View.VISIBLE
            disclaimerView?.bindData(
                MicroDisclaimerView.BindingData(disclaimerSettings),
                bundleOf(Pair("IS_DISCLAIMER_CHECKBOX_CHECKED", data.disclaimerAccepted))
            )
        }
    }

    private fun bindFooterState(data: BindingData) {
        isFooterEnabled = data.isFooterVisible
        bindFooterVisibility()
    }

    /**
     * The footer shows when enabled and either no keyboard is up or the buttons are not kept above
     * it. Example: on a tall screen with the disclaimer not visible and the keyboard up,
     * shouldKeepButtonsAboveKeyboard is true, so the footer is GONE.
     */
    private fun bindFooterVisibility() {
        footerView?.visibility =
            if (isFooterEnabled && (!isKeyboardVisible || !shouldKeepButtonsAboveKeyboard())) View.VISIBLE else View.GONE
    }

    private fun bindSubmitState() {
        // This reads the lateinit bindingData, so it needs a prior bindData call.
        val submitViewState = SubmitViewState.create(bindingData.submitViewConfig, validationState)
        submitView?.setState(submitViewState)
    }

    /**
     * Portrait pages list only questions. Landscape pages append the disclaimer when settings
     * exist, then submit with the current validation state, then the footer when visible. Example:
     * 3 questions, a disclaimer and a visible footer give 6 items.
     */
    private fun buildPageItems(data: BindingData): List<PageItem> {
        val items = data.questionViewModels.map { PageItem.Question(it) }.toMutableList<PageItem>()
        if (!isLandscape()) return items

        return buildList {
            addAll(items)
            if (data.disclaimerSettings != null) {
                add(
                    PageItem.Disclaimer(
                        data.disclaimerSettings,
                        data.disclaimerAccepted
                    )
                )
            }
            add(PageItem.Submit(data.submitViewConfig, validationState))
            if (data.isFooterVisible) {
                add(PageItem.Footer)
            }
        }
    }

    private fun configureAutoScrollToInputs() {
        recyclerView.setupScrollOnInputFocus()
    }

    /**
     * The keyboard counts as visible when the IME bottom inset is above 0; the insets are returned
     * unchanged.
     */
    private fun observeKeyboardVisibility(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            isKeyboardVisible = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0
            bindFooterVisibility()
            insets
        }
    }

    private fun setupContentWindowInsets() {
        // The padding helper is given the keep-above-keyboard check as a callback rather than a
        // fixed value.
        TalsanoViewUtils.applySafeContentPaddings(containerView, ::shouldKeepButtonsAboveKeyboard)

        // This block runs only in portrait, and the non-null assertions require that layout to
        // contain both the wrapper and the footer.
        if (!isLandscape()) {
            val buttonViews = listOfNotNull(
                disclaimerView,
                submitView,
                footerView
            )
            TalsanoViewUtils.applyKeyboardMargin(
                wrapperView!!,
                buttonViews,
                ::shouldKeepButtonsAboveKeyboard
            )
            observeKeyboardVisibility(footerView!!)
        }
    }

    private fun setupListeners() {
        // The close click goes through a debouncing listener before reaching onCloseSurveyClick.
        surveyHeaderView.setOnCloseButtonListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                onCloseSurveyClick?.invoke()
            }
        })

        surveyHeaderView.setOnLanguageSelected {
            onLanguageSelected?.invoke(it)
        }

        submitView?.onSubmitClick = { onSubmitClick?.invoke() }
        submitView?.onBackClick = { onBackClick?.invoke() }
        footerView?.onPoweredByClick = { onPoweredByClick?.invoke() }

        // The checkbox state is read from the view at toggle time, not from bindingData.
        disclaimerView?.let { view ->
            view.onCheckboxToggle = {
                onDisclaimerToggle?.invoke(view.isChecked)
            }
        }
    }

    /**
     * The orientation is inferred from which layout variant was inflated, not from the device
     * configuration.
     */
    private fun isLandscape() = wrapperView == null

    /**
     * Buttons stay above the keyboard only on tall screens while the disclaimer is not VISIBLE; a
     * missing disclaimer view counts as not visible, because null != VISIBLE.
     */
    private fun shouldKeepButtonsAboveKeyboard(): Boolean {
        val keyboardHidden = disclaimerView?.visibility != VISIBLE
        return ScreenUtils.isTallScreen(resources) && keyboardHidden
    }

    /**
     * The centering manager is used only for landscape full-screen pages. Example: in a first
     * portrait bind, false != null installs a LinearLayoutManager, and later portrait binds return
     * early.
     */
    private fun updateLayoutManager(isFullScreen: Boolean) {
        val shouldUseCenteringLayout = isLandscape() && isFullScreen
        val shouldUpdateLayoutManager = shouldUseCenteringLayout != isUsingCenteringLayout
        if (!shouldUpdateLayoutManager) return

        isUsingCenteringLayout = shouldUseCenteringLayout

        val layoutManager = if (shouldUseCenteringLayout) {
            // The centering manager asks the adapter which positions hold questions.
            CenteringLinearLayoutManager(context) { adapter.isQuestionPosition(it) }
        } else {
            LinearLayoutManager(context)
        }
        recyclerView.layoutManager = layoutManager
    }
}
