/*
 * Supplies the fragment for a survey point, ignoring both the answer type and the theme type.
 */
package com.talsano.surveys.presentation.design

import androidx.fragment.app.Fragment
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.theme.ThemeType
import com.talsano.surveys.presentation.page.SurveyPageFragment

internal class TalsanoDisplayDesignEngine : DisplayDesignEngine {
    override fun createSurveyPointFragment(answerType: SurveyAnswerType, themeType: ThemeType): Fragment {
        // Each call creates a new SurveyPageFragment instance.
        return SurveyPageFragment()
    }
}
