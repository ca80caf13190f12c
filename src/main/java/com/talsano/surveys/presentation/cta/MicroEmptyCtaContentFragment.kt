/*
 * Supplies call-to-action content that shows nothing: an empty FrameLayout, no views to find, no
 * answer and no color handling. On binding it reports a valid, non-skipped state to the content
 * listener, and validation always passes, so the survey flow can move on without any user input.
 */
package com.talsano.surveys.presentation.cta

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer

class MicroEmptyCtaContentFragment : CtaContentFragment<MicroColorScheme>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FrameLayout(requireContext())

    override fun findViews(view: View) {}

    override fun bindData() {
        // With no listener attached, the safe call means the state is not reported at all.
        contentListener?.notifyContentValidationStateUpdate(QuestionValidationState(isValid = true, isSkipped = false))
    }

    override fun getAnswer(): List<SurveyAnswer> = emptyList()

    override fun validateAnswer(): Boolean = true

    override fun applyColorScheme(colorScheme: MicroColorScheme?) {
    }
}
