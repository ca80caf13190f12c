package com.talsano.surveys.presentation.widget

import com.talsano.surveys.entities.models.QuestionValidationState

/**
 * The page's fixed button settings: texts, whether the buttons show at all, and the back button's
 * visibility and enabled state.
 */
internal data class SubmitViewConfiguration(
    val backText: String,
    val submitText: String,
    val showNavigationButtons: Boolean,
    val isBackVisible: Boolean,
    val isBackEnabled: Boolean,
    val isSubmitEnabled: Boolean,
)

/**
 * What the submit view draws: the configuration joined with the page's validation state.
 */
internal data class SubmitViewState(
    val backText: String,
    val submitText: String,
    val isBackVisible: Boolean,
    val isBackEnabled: Boolean,
    val isSubmitVisible: Boolean,
    val isSubmitEnabled: Boolean,
) {
    companion object
}

/**
 * A question that hides the default submit button (a CTA) hides it here too; without navigation
 * buttons the back button never shows. The submit button is enabled only while the page validates.
 */
internal fun SubmitViewState.Companion.create(
    config: SubmitViewConfiguration,
    validationState: QuestionValidationState,
): SubmitViewState = SubmitViewState(
    backText = config.backText,
    submitText = config.submitText,
    isBackVisible = config.showNavigationButtons && config.isBackVisible,
    isBackEnabled = config.isBackEnabled,
    isSubmitVisible = !validationState.hideDefaultSubmitButton,
    isSubmitEnabled = validationState.isSuccess,
)
