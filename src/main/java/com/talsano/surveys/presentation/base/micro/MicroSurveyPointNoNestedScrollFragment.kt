/*
 * Sets up a micro survey point screen that has only a card, header, footer and the content and
 * submit slots, with no title, introduction or answer-required label. onViewCreated runs the base
 * class first and looks up the views. It then wires the close and footer clicks, sizes the card,
 * sets clipping and colors, and attaches the fragments through pointDisplayer. The lateinit view
 * fields are filled only by findViews, so the order of these steps matters.
 */
package com.talsano.surveys.presentation.base.micro

import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.a_2
import androidx.core.graphics.b_2
import androidx.lifecycle.f_2

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.views.MicroSurveyFooter
import com.talsano.surveys.presentation.base.views.MicroSurveyHeader
import com.talsano.surveys.utils.TalsanoViewUtils

class MicroSurveyPointNoNestedScrollFragment : MicroSurveyPointFragment(R.layout.fragment_micro_survey_point_no_scroll) {

    /**
     * These fields are assigned only in findViews; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var surveyContainer: ConstraintLayout
    private lateinit var surveyHeaderView: MicroSurveyHeader
    private lateinit var surveyFooterView: MicroSurveyFooter
    private lateinit var viewContainer: CardView

    /**
     * The filter from colorScheme.background is set on the container's existing background
     * drawable, and the header and footer apply the same scheme themselves.
     */
    private fun applyColorScheme(colorScheme: MicroColorScheme) {
        val microSurveyColorFilter =
            a_2.a(
                colorScheme.background,
                b_2.SRC_IN
            )
        surveyContainer.background.colorFilter = microSurveyColorFilter
        surveyHeaderView.applyColorScheme(colorScheme)
        surveyFooterView.applyColorScheme(colorScheme)
    }

    private fun findViews(rootView: View) {
        viewContainer =
            rootView.findViewById(R.id.fragment_micro_survey_point_view_container)
        surveyContainer =
            rootView.findViewById(R.id.fragment_micro_survey_point_survey_container)
        surveyHeaderView =
            rootView.findViewById(R.id.fragment_micro_survey_point_card_header)
        surveyFooterView =
            rootView.findViewById(R.id.fragment_micro_survey_point_footer)
    }

    private fun setOnClickListeners(displayEngine: DisplayEngine) {
        surveyHeaderView.setOnCloseButtonListener { displayEngine.surveyClosed() }
        surveyFooterView.setOnPoweredByClick { pointDisplayer.onFooterClick(activity) }
    }

    /**
     * Clipping is set on both the survey container and the content container from the same
     * shouldClipContentFragment flag, so both clip their children or neither does.
     */
    private fun setupContentClipping(root: View, displayConfiguration: DisplayConfiguration) {
        root.findViewById<ViewGroup>(R.id.fragment_micro_survey_point_survey_container)
            .clipChildren = displayConfiguration.shouldClipContentFragment
        root.findViewById<ViewGroup>(R.id.fragment_micro_survey_point_content_container)
            .clipChildren = displayConfiguration.shouldClipContentFragment
    }

    override fun getDefaultViewModelCreationExtras(): p0.a_2 {
        return f_2.a(this)
    }

    override fun onViewCreated(
        view: View,
        displayEngine: DisplayEngine,
        displayConfiguration: DisplayConfiguration,
        colorScheme: MicroColorScheme
    ) {
        // pointDisplayer and the setup helpers come from the base class, so its onViewCreated has
        // to run before them.
        super.onViewCreated(view, displayEngine, displayConfiguration, colorScheme)
        TalsanoViewUtils.applyContentLayoutInsets(view)
        // This must precede the listener, sizing and color steps, since all of them read the
        // lateinit view fields.
        findViews(view)
        setOnClickListeners(displayEngine)
        // Passes true when the survey is not full screen, false otherwise.
        adjustSizeToPresentationStyle(viewContainer, !displayEngine.isSurveyFullScreen)
        setupContentClipping(view, displayConfiguration)
        applyColorScheme(colorScheme)

        // These container ids exist only in this fragment's inflated layout, so the content and
        // submit fragments can be attached only after the view is created.
        pointDisplayer.attachContentFragment(
            this,
            R.id.fragment_micro_survey_point_content_container
        )
        pointDisplayer.attachSubmitFragment(
            this,
            R.id.fragment_micro_survey_point_submit_container
        )
        // Header and footer setup happen last, once their listeners and colors are in place.
        setup(surveyHeaderView, displayEngine, pointDisplayer.surveyPoint)
        setup(surveyFooterView, displayEngine)
    }
}
