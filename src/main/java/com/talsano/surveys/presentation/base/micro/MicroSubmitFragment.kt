/*
 * A submit step for the micro survey theme: it shows a back button and a submit button, and routes
 * their clicks to the shared submitListener. Its settings arrive as a parcelable
 * SubmitFragmentConfig in the arguments bundle, which Factory.newInstance fills and the lazy
 * configuration reads back. bindData builds the button texts and layout flag from that config.
 * Validation updates turn the same config and a QuestionValidationState into a SubmitViewState.
 * Because submitView is lateinit, findViews must run before bindData, applyColorScheme or any
 * validation update touches it.
 */
package com.talsano.surveys.presentation.base.micro

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.SubmitFragment
import com.talsano.surveys.presentation.base.views.MicroSubmitView
import com.talsano.surveys.presentation.base.views.SubmitViewConfiguration
import com.talsano.surveys.presentation.base.views.SubmitViewState
import com.talsano.surveys.presentation.base.views.create
import com.talsano.surveys.presentation.cta.CallToActionUtil

internal class MicroSubmitFragment : SubmitFragment<MicroColorScheme>() {

    /**
     * Assigned only in findViews. Any earlier access throws UninitializedPropertyAccessException.
     */
    private lateinit var submitView: MicroSubmitView

    /**
     * Read once, on first access. From API 33 the class-checked getParcelable is used. Older
     * versions use the deprecated untyped call with a safe cast, so a value of the wrong type
     * becomes null and falls through to the exception below.
     */
    private val configuration: SubmitFragmentConfig by lazy {
        val args = requireArguments()
        val config = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable(CONFIG_KEY, SubmitFragmentConfig::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable<Parcelable>(CONFIG_KEY) as? SubmitFragmentConfig
        }
        config ?: throw IllegalStateException("Missing configuration")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_micro_submit, container, false)
    }

    override fun findViews(view: View) {
        submitView = view.findViewById(R.id.fragment_micro_submit_view)
    }

    override fun bindData() {
        val buttonTextResolver = ButtonTextResolver(configuration.surveyMessages)
        // This local shadows the property. Inside its own initializer the name still refers to the
        // SubmitFragmentConfig property, so forceCenterLayout and surveyPoint come from the
        // fragment arguments.
        val configuration = SubmitViewConfiguration(
            forceCenterLayout = configuration.forceCenterLayout,
            backButtonText = buttonTextResolver.resolveBackButtonText(requireContext()),
            submitButtonText = buttonTextResolver.resolveSubmitButtonText(
                requireContext(),
                configuration.surveyPoint
            ),
        )
        submitView.configure(configuration)

        setClickListeners()
    }

    override fun onContentInitialValidationStateUpdate(validationState: QuestionValidationState) {
        // The explicit this selects the SubmitFragmentConfig property rather than the view
        // configuration built in bindData.
        val state = SubmitViewState.create(this.configuration, validationState)
        submitView.setState(state)
    }

    private fun setClickListeners() {
        submitView.setOnBackClick {
            submitListener.onBackClick()
        }

        submitView.setOnSubmitClick {
            // A call-to-action point lets CallToActionUtil handle the click along with the
            // listener. Every other point type is submitted directly as a question answer.
            val ctaSurveyPoint = configuration.surveyPoint as? SurveyCtaSurveyPoint
            if (ctaSurveyPoint != null) {
                CallToActionUtil.onCtaButtonClick(requireContext(), ctaSurveyPoint, submitListener)
            } else {
                submitListener.onQuestionSubmit()
            }
        }
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        submitView.applyColorScheme(colorScheme)
    }

    /**
     * The only shown way to supply CONFIG_KEY. A fragment created without it fails on first access
     * to configuration.
     */
    object Factory {
        @JvmStatic
        fun newInstance(config: SubmitFragmentConfig): MicroSubmitFragment {
            return MicroSubmitFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(CONFIG_KEY, config)
                }
            }
        }
    }

    companion object {
        private const val CONFIG_KEY = "config"
    }
}
