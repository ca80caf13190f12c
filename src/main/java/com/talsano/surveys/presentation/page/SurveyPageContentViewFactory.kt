/*
 * Decides whether a survey answer type string names a type that the page content can show, by
 * parsing it to SurveyAnswerType and looking it up in a fixed set of supported types.
 */
package com.talsano.surveys.presentation.page

import com.talsano.surveys.entities.survey.SurveyAnswerType

internal object SurveyPageContentViewFactory {

    private val supportedTypes: Set<SurveyAnswerType> = setOf(
        SurveyAnswerType.SINGLE,
        SurveyAnswerType.MULTIPLE,
        SurveyAnswerType.NPS,
        SurveyAnswerType.SMILEY_SCALE,
        SurveyAnswerType.CSAT,
        SurveyAnswerType.NUMERICAL,
        SurveyAnswerType.SHAPE,
        SurveyAnswerType.DATE,
        SurveyAnswerType.TEXT,
        SurveyAnswerType.MATRIX,
        SurveyAnswerType.FORM,
        SurveyAnswerType.FILE_UPLOAD,
        SurveyAnswerType.BUTTON_NEXT,
        SurveyAnswerType.BUTTON_LINK,
        SurveyAnswerType.BUTTON_CLOSE
    )

    /**
     * A string that fromString cannot parse gives null, and the elvis turns that into false, so
     * unknown types are never reported as supported.
     */
    fun isSupportedType(answerType: String): Boolean {
        val type = SurveyAnswerType.fromString(answerType)
        return type?.let { supportedTypes.contains(it) } ?: false
    }
}
