package com.talsano.surveys.presentation.page

import android.os.Bundle
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.presentation.widget.SubmitViewConfiguration

/**
 * One question on a page: its answer so far, whether it lets the page submit, and the state a
 * configuration change must keep.
 */
internal interface QuestionViewModel {
    val surveyPoint: SurveyPoint
    val pointId: Long
    val answerType: SurveyAnswerType
    val validationState: QuestionValidationState
    val answer: List<SurveyAnswer>
    var onValidationChanged: (() -> Unit)?
    var onAutoSubmitRequested: (() -> Unit)?

    fun toSavedState(): Bundle
}

/**
 * A question holding work (a running request) that must stop when its page goes away.
 */
internal interface DisposableQuestion {
    fun dispose()
}

/**
 * One row of the page's list. In landscape the disclaimer, submit buttons and footer are rows too.
 */
internal sealed class PageItem {
    data class Question(val viewModel: QuestionViewModel) : PageItem()
    data class Disclaimer(val settings: DisclaimerSettings, val accepted: Boolean) : PageItem()
    data class Submit(val config: SubmitViewConfiguration, val validationState: QuestionValidationState) : PageItem()
    object Footer : PageItem()
}
