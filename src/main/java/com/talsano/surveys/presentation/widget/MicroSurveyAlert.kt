/*
 * Inflates a single message view and sets its font in inject. bindData then sets the text, and
 * takes both the text colour and the box background from the alert type. Rebinding with another
 * type replaces both, so one view can switch between an error and a notice.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroSurveyAlertType
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory

/**
 * A boxed message (an error or a notice) in the colours of its alert type.
 */
internal class MicroSurveyAlert @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * Bound without a type, the alert shows as Info.
     */
    data class BindingData(
        val message: String,
        val type: MicroSurveyAlertType = MicroSurveyAlertType.Info,
    )

    private val messageView: TextView

    init {
        val root = inflate(context, R.layout.view_micro_survey_alert, this)
        messageView = root.findViewById(R.id.view_micro_survey_alert_message)
    }

    fun inject(viewDependencies: ViewDependencies) {
        messageView.typeface = viewDependencies.fontProvider.provideFont(context, FontType.REGULAR)
    }

    fun bindData(data: BindingData) {
        messageView.text = data.message
        // type.textColor is a colour resource id, resolved against the context here.
        messageView.setTextColor(context.getColor(data.type.textColor))
        background = MicroDrawableFactory.createSurveyAlertBackground(context, data.type)
    }
}
