/*
 * Chooses the labels for survey navigation buttons from the survey's SurveyMessages, passing a
 * localized string resource to ifNullOrBlank as the fallback; CTA points are handed to
 * CallToActionUtil instead.
 */
package com.talsano.surveys.presentation.base.micro

import android.content.Context
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.presentation.cta.CallToActionUtil
import com.talsano.surveys.utils.extensions.ifNullOrBlank

internal class ButtonTextResolver(
    private val surveyMessages: SurveyMessages,
) {
    fun resolveBackButtonText(context: Context): String {
        return surveyMessages.navigationBackText.ifNullOrBlank(context.getString(R.string.talsano_navigation_button_back))
    }

    fun resolveGenericSubmitText(context: Context): String {
        return surveyMessages.submitText.ifNullOrBlank(context.getString(R.string.talsano_button_submit))
    }

    /**
     * CTA points pass submitText as nextMessage, so the label is the point's own button text, then
     * submitText, then a default that depends on the CTA type; every other point gets the generic
     * submit label.
     */
    fun resolveSubmitButtonText(context: Context, surveyPoint: SurveyPoint): String {
        return when (surveyPoint) {
            is SurveyCtaSurveyPoint -> CallToActionUtil.resolveCtaButtonText(context, surveyPoint, surveyMessages.submitText)
            else -> resolveGenericSubmitText(context)
        }
    }
}
