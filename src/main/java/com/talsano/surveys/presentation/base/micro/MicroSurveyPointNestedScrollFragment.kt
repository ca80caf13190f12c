/*
 * Sets up the screen for one micro survey point once its view exists: the base class runs first,
 * then the card, header, footer and text views are looked up, clicks are wired, and size, clipping
 * and colors are applied. After that, pointDisplayer attaches the content and submit fragments
 * into this layout's containers. The title and introduction have their tags replaced by the text
 * recalling manager before display. The answer-required label gets its visibility and its text
 * from pointDisplayer. Every view field is lateinit and is filled only by findViews, so that call
 * has to come before any step that reads them.
 */
package com.talsano.surveys.presentation.base.micro

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.utils.TalsanoViewUtils
import com.talsano.surveys.utils.extensions.ifNullOrEmpty
import com.talsano.surveys.utils.extensions.setHtmlTextColor
import com.talsano.surveys.utils.extensions.setHtmlTextOrHide

class MicroSurveyPointNestedScrollFragment :
    MicroSurveyPointFragment(R.layout.fragment_micro_survey_point_scroll) {

    /**
     * These fields are assigned only in findViews; reading one before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var surveyContainer: ConstraintLayout
    private lateinit var surveyHeaderView: MicroSurveyHeader
    private lateinit var surveyFooterView: MicroSurveyFooter
    private lateinit var viewContainer: CardView
    private lateinit var surveyTitleTextView: TextView
    private lateinit var surveyIntroductionTextView: TextView
    private lateinit var answerRequiredTextView: TextView

    /**
     * Tints the container background with a filter built from colorScheme.background. It then
     * applies the question color to the title, introduction and answer-required label, and passes
     * the scheme on to the header and footer. Title and introduction also get a focus-border
     * background.
     */
    private fun applyColorScheme(colorScheme: MicroColorScheme) {
        val microSurveyColorFilter =
            a_2.a(
                colorScheme.background,
                b_2.SRC_IN
            )
        // The filter is set on the background drawable already in place, which keeps the drawable
        // from the layout and changes only its color.
        surveyContainer.background.colorFilter = microSurveyColorFilter
        surveyHeaderView.applyColorScheme(colorScheme)

        surveyTitleTextView.background = MicroDrawableFactory.createFocusBorderBackground(requireContext())
        surveyTitleTextView.setHtmlTextColor(colorScheme.question)

        surveyIntroductionTextView.background = MicroDrawableFactory.createFocusBorderBackground(requireContext())
        surveyIntroductionTextView.setHtmlTextColor(colorScheme.question)

        answerRequiredTextView.setTextColor(colorScheme.question)

        surveyFooterView.applyColorScheme(colorScheme)
    }

    private fun findViews(rootView: View) {
        viewContainer =
            rootView.findViewById(R.id.fragment_micro_survey_point_view_container)
        surveyContainer =
            rootView.findViewById(R.id.fragment_micro_survey_point_survey_container)
        surveyHeaderView =
            rootView.findViewById(R.id.fragment_micro_survey_point_card_header)
        surveyTitleTextView =
            rootView.findViewById(R.id.fragment_micro_survey_point_title)
        surveyIntroductionTextView =
            rootView.findViewById(R.id.fragment_micro_survey_point_introduction)
        answerRequiredTextView =
            rootView.findViewById(R.id.fragment_micro_survey_answer_required_label)
        surveyFooterView =
            rootView.findViewById(R.id.fragment_micro_survey_point_footer)
    }

    private fun setOnClickListeners(displayEngine: DisplayEngine) {
        surveyHeaderView.setOnCloseButtonListener { displayEngine.surveyClosed() }
        surveyFooterView.setOnPoweredByClick { pointDisplayer.onFooterClick(activity) }
    }

    /**
     * The wrapper and the content container both take the same shouldClipContentFragment flag, so
     * children are clipped at both levels or at neither.
     */
    private fun setupContentClipping(root: View, displayConfiguration: DisplayConfiguration) {
        root.findViewById<ViewGroup>(R.id.fragment_micro_survey_point_wrapper)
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
        // The base class must run first because pointDisplayer and the setup helpers used below
        // are inherited from it.
        super.onViewCreated(view, displayEngine, displayConfiguration, colorScheme)
        TalsanoViewUtils.applyContentLayoutInsets(view)
        // This must come before every step below that touches the lateinit view fields.
        findViews(view)
        setOnClickListeners(displayEngine)
        // Passes true when the survey is not full screen, false otherwise.
        adjustSizeToPresentationStyle(viewContainer, !displayEngine.isSurveyFullScreen)
        setupContentClipping(view, displayConfiguration)
        applyColorScheme(colorScheme)

        // The target container ids exist only in this fragment's inflated layout, so attaching can
        // only happen after the view is created.
        pointDisplayer.attachContentFragment(
            this,
            R.id.fragment_micro_survey_point_content_container
        )
        pointDisplayer.attachSubmitFragment(
            this,
            R.id.fragment_micro_survey_point_submit_container
        )

        // Raw title text goes through replaceTags before it is set as HTML, and the introduction
        // below goes through the same step.
        val title = displayEngine.textRecallingManager.replaceTags(pointDisplayer.surveyPoint.title)
        surveyTitleTextView.setHtmlTextOrHide(title)

        val introduction = displayEngine.textRecallingManager.replaceTags(pointDisplayer.surveyPoint.introduction)
        surveyIntroductionTextView.setHtmlTextOrHide(introduction)

        // Visibility and text are set independently, so the text is filled even when the label is
        // GONE.
        answerRequiredTextView.visibility = if (pointDisplayer.shouldDisplayAnswerRequiredLabel()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val answerRequiredLabel = pointDisplayer.surveyMessages.answerRequiredText
        val defaultAnswerRequiredLabel = getString(R.string.talsano_answer_required_label)
        // An answerRequiredText that is null or empty falls back to the
        // talsano_answer_required_label string resource.
        answerRequiredTextView.text = answerRequiredLabel.ifNullOrEmpty(defaultAnswerRequiredLabel)

        // Header and footer setup run last, after their colors and click listeners are already in
        // place.
        setup(surveyHeaderView, displayEngine, pointDisplayer.surveyPoint)
        setup(surveyFooterView, displayEngine)
    }
}
