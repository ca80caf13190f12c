/*
 * Colours the status bar when a micro survey point's view is created and exposes the view model
 * held by the hosting activity. The status bar is transparent unless the display engine reports a
 * full-screen survey. In that case it takes the colour scheme's answer colour. Every read of the
 * view model looks it up again through the activity, so it can only be used while the fragment is
 * attached to a SurveyActivity.
 */
package com.talsano.surveys.presentation.base.micro

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointFragment
import com.talsano.surveys.presentation.base.SurveyViewModel

/**
 * Base fragment for survey points in micro surveys. In addition to [SurveyPointFragment] provides
 * access to [surveyViewModel]
 */
abstract class MicroSurveyPointFragment(
    @LayoutRes layoutId: Int
) : SurveyPointFragment(layoutId) {

    override fun onViewCreated(
        view: View,
        viewDependencies: ViewDependencies,
        displayEngine: DisplayEngine,
        colorScheme: ColorScheme
    ) {
        drawStatusBarColor(
            if (!displayEngine.isSurveyFullScreen)
                Color.TRANSPARENT
            else
                colorScheme.answer
        )
    }

    /**
     * The window must draw the system bar backgrounds for statusBarColor to take effect. Adding
     * the flag again on later calls changes nothing.
     */
    private fun drawStatusBarColor(@ColorInt statusColor: Int) = requireActivity().window.run {
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = statusColor
    }

    /**
     * Throws IllegalStateException if the activity has no view model yet. Throws
     * ClassCastException if the host activity is not a SurveyActivity.
     */
    private fun requireSurveyViewModel(): SurveyViewModel =
        (requireActivity() as SurveyActivity).surveyViewModel ?: throw IllegalStateException(
            "SurveyViewModel is not initialized"
        )

    /**
     * The value is not cached, so each access returns the activity's current view model.
     */
    val surveyViewModel: SurveyViewModel get() = requireSurveyViewModel()
}
