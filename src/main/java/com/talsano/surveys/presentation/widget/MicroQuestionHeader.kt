/*
 * Inflates the header layout, sets text colours and fonts in inject, fills the texts and the image
 * in bindData, and toggles the error label through setErrorLabel. inject stores the view
 * dependencies that bindData later uses to load the image, so inject must run first. If bindData
 * comes earlier, the image view is shown but nothing is loaded into it. Each text view is hidden
 * while its text is blank.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType

/**
 * The top of every question: image, question number, title, introduction and an error label.
 */
internal class MicroQuestionHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val imageView: ImageView
    private val numberView: TextView
    private val titleView: TextView
    private val introductionView: TextView
    private val errorView: TextView
    /**
     * Set by inject and read by bindData for the image loader; null until inject runs.
     */
    private var viewDependencies: ViewDependencies? = null

    init {
        val root = inflate(context, R.layout.view_micro_question_header, this)
        imageView = root.findViewById(R.id.view_micro_question_header_image)
        numberView = root.findViewById(R.id.view_micro_question_header_number)
        titleView = root.findViewById(R.id.view_micro_question_header_title)
        introductionView = root.findViewById(R.id.view_micro_question_header_introduction)
        errorView = root.findViewById(R.id.view_micro_question_header_error)
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        val fontProvider = viewDependencies.fontProvider
        numberView.setTextColor(colorScheme.question)
        titleView.setTextColor(colorScheme.question)
        introductionView.setTextColor(colorScheme.question)
        numberView.typeface = fontProvider.provideFont(context, FontType.REGULAR)
        titleView.typeface = fontProvider.provideFont(context, FontType.BOLD)
        introductionView.typeface = fontProvider.provideFont(context, FontType.REGULAR)
        errorView.typeface = fontProvider.provideFont(context, FontType.REGULAR)
    }

    fun bindData(data: QuestionHeaderBindingData) {
        numberView.text = data.questionNumber
        // The number needs both the isVisible flag and non-blank text. For example, isVisible true
        // with "" still hides it.
        numberView.isVisible = data.isVisible && data.questionNumber.isNotBlank()
        titleView.text = data.title
        titleView.isVisible = data.title.isNotBlank()
        introductionView.text = data.introduction
        introductionView.isVisible = data.introduction.isNotBlank()
        val image = data.image.surveyPointImage?.image
        // The image view shows only when the binding data carries an image. Otherwise it stays
        // hidden and no load starts.
        imageView.isVisible = image != null
        if (image != null) {
            imageView.contentDescription = image.description
            viewDependencies?.imageLoader?.loadImage(image.url, imageView)
        }
    }

    /**
     * Shows the message under the texts; null hides the label.
     */
    fun setErrorLabel(message: String?) {
        errorView.text = message
        // An empty string hides the label just as null does, but a blank "  " still shows it.
        errorView.isVisible = !message.isNullOrEmpty()
    }
}
