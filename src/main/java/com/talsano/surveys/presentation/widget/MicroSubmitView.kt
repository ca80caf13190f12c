/*
 * Inflates a back button and a submit button, themes them in inject, and applies a SubmitViewState
 * in setState. Clicks go to onSubmitClick and onBackClick, which are read at click time, so they
 * can be set or replaced at any point after construction. setState sets text, visibility and
 * enabled state of both buttons in one call, so each state fully replaces the previous one.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.base.views.MicroNavigationButtonBack
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroButtonDrawableFactory

/**
 * The page's back and submit buttons.
 */
internal class MicroSubmitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val backButton: MicroNavigationButtonBack
    private val submitButton: Button

    var onSubmitClick: (() -> Unit)? = null
    var onBackClick: (() -> Unit)? = null

    init {
        val root = inflate(context, R.layout.view_micro_submit, this)
        backButton = root.findViewById(R.id.view_micro_submit_back)
        submitButton = root.findViewById(R.id.view_micro_submit_button)
        // A null callback makes the click do nothing.
        submitButton.setOnClickListener { onSubmitClick?.invoke() }
        backButton.setOnClickListener { onBackClick?.invoke() }
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        backButton.applyColorScheme(colorScheme)
        submitButton.background = MicroButtonDrawableFactory.createFilledButtonBackground(context, colorScheme)
        // The text colour is a ColorStateList, so it can follow the enabled state that setState
        // sets.
        submitButton.setTextColor(MicroButtonDrawableFactory.createButtonTextColorStateList(colorScheme))
        submitButton.typeface = viewDependencies.fontProvider.provideFont(context, FontType.BOLD)
    }

    fun setState(state: SubmitViewState) {
        backButton.text = state.backText
        backButton.isVisible = state.isBackVisible
        // A disabled button performs no click, so its callback does not run.
        backButton.isEnabled = state.isBackEnabled
        submitButton.text = state.submitText
        submitButton.isVisible = state.isSubmitVisible
        submitButton.isEnabled = state.isSubmitEnabled
    }
}
