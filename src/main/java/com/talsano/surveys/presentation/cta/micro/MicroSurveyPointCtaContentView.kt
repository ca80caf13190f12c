/*
 * Hosts a micro question header inside a frame layout for a call-to-action survey point, passing
 * binding data and dependencies straight through to that header. The header is inflated and found
 * once at construction, so inject and bindData always act on the same child view, and callers hand
 * its data over wrapped in the nested BindingData.
 */
package com.talsano.surveys.presentation.cta.micro

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

internal class MicroSurveyPointCtaContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this as root attaches the layout to this view and returns this, so
     * findViewById searches the freshly attached content.
     */
    private val questionHeaderView: MicroQuestionHeader = inflate(context, R.layout.view_micro_survey_point_cta_content, this)
        .findViewById(R.id.view_micro_survey_point_cta_content_header)

    fun bindData(bindingData: BindingData) {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        questionHeaderView.inject(viewDependencies, colorScheme)
    }

    data class BindingData(
        val questionHeaderBindingData: QuestionHeaderBindingData,
    )
}
