/*
 * Inflates one text view whose clicks go to onPoweredByClick and whose colour inject sets. The
 * colour is the question colour at the input-hint opacity, the same faded tone the text input uses
 * for its hint.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper

/**
 * The "powered by" line under the page; a click opens the maker's page.
 */
internal class MicroSurveyFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val textView: TextView

    /**
     * Read at click time; while it is null a click does nothing.
     */
    var onPoweredByClick: (() -> Unit)? = null

    init {
        val root = inflate(context, R.layout.view_micro_survey_footer, this)
        textView = root.findViewById(R.id.view_micro_survey_footer_text)
        textView.setOnClickListener { onPoweredByClick?.invoke() }
    }

    fun inject(colorScheme: ColorScheme) {
        textView.setTextColor(ColorHelper.getArgbValue(colorScheme.question, MicroColorControlOpacity.InputHint.opacityValue))
    }
}
