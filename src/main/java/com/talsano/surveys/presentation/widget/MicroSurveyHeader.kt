/*
 * Inflates the top bar and themes it in inject, which also builds the language popup. bindData
 * stores the binding data and sets the logo, progress and language views. A tap on the language
 * text opens the popup using the stored data, so nothing happens until both inject and bindData
 * have run. Choosing a language updates the shown code at once and passes it to the listener from
 * setOnLanguageSelected. The close listener is set directly on its view.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroButtonDrawableFactory
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import java.util.Locale

/**
 * The survey's top bar: company logo, progress bar, language selector and close button.
 */
internal class MicroSurveyHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val logoView: ImageView
    private val progressTrack: LinearLayout
    private val progressView: View
    private val languageView: TextView
    private val closeView: TextView

    private var onLanguageSelected: ((String) -> Unit)? = null
    private var languagePopup: LanguageSelectorPopup? = null
    /**
     * The last bound data, kept because the popup needs the language list and the current language
     * at tap time.
     */
    private var bindingData: SurveyHeaderBindingData? = null

    init {
        val root = inflate(context, R.layout.view_micro_survey_header, this)
        logoView = root.findViewById(R.id.view_micro_survey_header_logo)
        progressTrack = root.findViewById(R.id.view_micro_survey_header_progress_track)
        progressView = root.findViewById(R.id.view_micro_survey_header_progress)
        languageView = root.findViewById(R.id.view_micro_survey_header_language)
        closeView = root.findViewById(R.id.view_micro_survey_header_close)
        languageView.contentDescription = context.getString(R.string.talsano_language_selector_content_description)
        languageView.setOnClickListener { showLanguageSelector() }
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        closeView.setTextColor(colorScheme.question)
        closeView.typeface = viewDependencies.fontProvider.provideFont(context, FontType.BOLD)
        closeView.background = MicroButtonDrawableFactory.createIconButtonBackground(context)
        progressView.setBackgroundColor(colorScheme.progressBar)
        languageView.setTextColor(colorScheme.question)
        languageView.typeface = viewDependencies.fontProvider.provideFont(context, FontType.REGULAR)
        languageView.background = MicroDrawableFactory.createLanguageSelectorBackground(context, colorScheme)
        languagePopup = LanguageSelectorPopup(context, colorScheme, viewDependencies)
    }

    fun bindData(data: SurveyHeaderBindingData) {
        bindingData = data
        val logoUrl = data.surveyTheme.companyLogo
        // The logo is shown and loaded only for a non-blank URL; null or blank hides it.
        logoView.isVisible = !logoUrl.isNullOrBlank()
        if (!logoUrl.isNullOrBlank()) data.imageLoader.loadImage(logoUrl, logoView)

        progressTrack.isVisible = data.shouldShowProgressBar
        // The progress is a weight out of a weight sum of 100, so the bar fills that percentage of
        // the track. For example, 140 clamps to 100 and fills the track, while -5 clamps to 0 and
        // leaves it empty.
        val progress = data.value.coerceIn(0, 100)
        // The progress view's parent must be a LinearLayout for this cast to hold.
        progressView.layoutParams = (progressView.layoutParams as LinearLayout.LayoutParams).apply { weight = progress.toFloat() }
        progressTrack.weightSum = 100f
        // Makes the track measure again with the new weight.
        progressTrack.requestLayout()

        // The selector shows only when there is more than one language; with a single language
        // there is nothing to switch to.
        val showLanguages = data.shouldShowLanguageSelector && data.availableLanguages.size > 1
        languageView.isVisible = showLanguages
        // Shows the current code, or the first available one if none is set. It is upper-cased in
        // Locale.ROOT so the result does not depend on the device locale. For example, "de" shows
        // "DE", and an empty list gives an empty text.
        languageView.text = (data.currentLanguage ?: data.availableLanguages.firstOrNull()).orEmpty().uppercase(Locale.ROOT)
    }

    fun setOnCloseButtonListener(listener: OnClickListener) {
        closeView.setOnClickListener(listener)
    }

    fun setOnLanguageSelected(listener: (String) -> Unit) {
        onLanguageSelected = listener
    }

    private fun showLanguageSelector() {
        // Before the first bindData there is no language list, so the tap is ignored.
        val data = bindingData ?: return
        languagePopup?.show(languageView, data.availableLanguages, data.currentLanguage) { code ->
            languageView.text = code.uppercase(Locale.ROOT)
            onLanguageSelected?.invoke(code)
        }
    }
}
