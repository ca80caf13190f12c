/*
 * Contract for building the fragment that shows a survey point, chosen from its answer type and
 * theme type.
 */
package com.talsano.surveys.presentation.design

import androidx.fragment.app.Fragment
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.theme.ThemeType

internal interface DisplayDesignFactory {

    fun createSurveyPointFragment(
        answerType: SurveyAnswerType,
        themeType: ThemeType
    ): Fragment
}
