/*
 * Maps a survey point to the question view model that renders it, choosing by the point's answer
 * type string. The factory holds shared collaborators: follow-up question lookup, file upload
 * storage and network, clocks, app state, logger and the main dispatcher. It hands each view model
 * only those it uses. The follow-up and upload limits are read through providers on every create
 * call, so each view model gets the values current when it is built. The file upload context is
 * looked up per survey point id.
 */
package com.talsano.surveys.presentation.page

import android.os.Bundle
import kotlinx.coroutines.CoroutineDispatcher
import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.entities.survey.FileUploadLimits
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.infrastructure.network.ai.FollowUpQuestionRepository
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadContext
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadRepository
import com.talsano.surveys.platform.files.FileUploadStore
import com.talsano.surveys.presentation.cta.CtaQuestionViewModel
import com.talsano.surveys.presentation.date.DateQuestionViewModel
import com.talsano.surveys.presentation.fileupload.FileUploadQuestionViewModel
import com.talsano.surveys.presentation.fileupload.FileUploadRules
import com.talsano.surveys.presentation.form.FormQuestionViewModel
import com.talsano.surveys.presentation.matrix.MatrixQuestionViewModel
import com.talsano.surveys.presentation.multiple.MultipleChoiceQuestionViewModel
import com.talsano.surveys.presentation.nps.NpsQuestionViewModel
import com.talsano.surveys.presentation.rating.RatingQuestionViewModel
import com.talsano.surveys.presentation.single.SingleChoiceQuestionViewModel
import com.talsano.surveys.presentation.smileyscale.SmileyScaleQuestionViewModel
import com.talsano.surveys.presentation.text.TextQuestionViewModel
import com.talsano.surveys.utils.AppStateProvider
import com.talsano.surveys.utils.MonotonicTimeProvider

/**
 * The function parameters are called inside create, never at construction, so later view models
 * see whatever the providers return at that moment. fileUploadContextProvider takes a survey point
 * id and may return null.
 */
internal class QuestionViewModelFactory(
    private val followUpQuestionRepository: FollowUpQuestionRepository,
    private val mainDispatcher: CoroutineDispatcher,
    private val followUpLimitProvider: () -> Int,
    private val fileUploadLimitsProvider: () -> FileUploadLimits,
    private val fileUploadStore: FileUploadStore,
    private val fileUploadRepository: FileUploadRepository,
    private val fileUploadContextProvider: (Long) -> FileUploadContext?,
    private val monotonicTimeProvider: MonotonicTimeProvider,
    private val appStateProvider: AppStateProvider,
    private val logger: SdkLogger,
) {

    /**
     * Each call builds a new view model. savedState is forwarded to every type except the
     * call-to-action group, and isRebuild reaches only the file upload view model.
     */
    fun create(
        surveyPoint: SurveyPoint,
        resolvedTexts: ResolvedQuestionTexts,
        languageCode: String?,
        savedState: Bundle?,
        isRebuild: Boolean,
    ): QuestionViewModel {
        // fromString parses the raw answerType string. Any result not listed below falls to the
        // else branch, which throws IllegalArgumentException quoting the raw string rather than
        // the parsed value.
        val answerType = SurveyAnswerType.fromString(surveyPoint.answerType)
        // Each branch casts surveyPoint to the subtype its view model expects with an unchecked
        // `as`. A point whose class does not match fails with ClassCastException, for example an
        // NPS answer type on a point that is not a SurveyNpsSurveyPoint.
        return when (answerType) {
            SurveyAnswerType.SINGLE -> SingleChoiceQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            SurveyAnswerType.MULTIPLE -> MultipleChoiceQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            SurveyAnswerType.NPS -> NpsQuestionViewModel(
                surveyPoint = surveyPoint as SurveyNpsSurveyPoint,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            SurveyAnswerType.SMILEY_SCALE -> SmileyScaleQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            // CSAT, NUMERICAL and SHAPE share RatingQuestionViewModel, and the parsed enum value
            // is passed along so one class can tell the three scales apart. A point parsed as
            // SHAPE yields RatingQuestionViewModel with answerType = SHAPE.
            SurveyAnswerType.CSAT -> RatingQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                answerType = SurveyAnswerType.CSAT,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            SurveyAnswerType.NUMERICAL -> RatingQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                answerType = SurveyAnswerType.NUMERICAL,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            SurveyAnswerType.SHAPE -> RatingQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                answerType = SurveyAnswerType.SHAPE,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            SurveyAnswerType.DATE -> DateQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            // Only the text type receives the follow-up repository, the survey language and the
            // main dispatcher. followUpLimitProvider is invoked here, so this view model keeps the
            // limit current at creation even if the provider later returns another value.
            SurveyAnswerType.TEXT -> TextQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                resolvedTexts = resolvedTexts,
                followUpQuestionRepository = followUpQuestionRepository,
                savedState = savedState,
                surveyLanguage = languageCode,
                followUpLimit = followUpLimitProvider(),
                mainDispatcher = mainDispatcher,
            )
            SurveyAnswerType.MATRIX -> MatrixQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            SurveyAnswerType.FORM -> FormQuestionViewModel(
                surveyPoint = surveyPoint as SurveyFormSurveyPoint,
                resolvedTexts = resolvedTexts,
                savedState = savedState,
            )
            // FileUploadRules is built fresh for each view model from the limits current at this
            // call plus the shared logger. The store, repository, clocks and app state are the
            // factory's single shared instances, passed to every file upload view model it
            // creates.
            SurveyAnswerType.FILE_UPLOAD -> FileUploadQuestionViewModel(
                surveyPoint = surveyPoint as SurveyQuestionSurveyPoint,
                resolvedTexts = resolvedTexts,
                rules = FileUploadRules(
                    limits = fileUploadLimitsProvider(),
                    logger = logger,
                ),
                fileUploadStore = fileUploadStore,
                fileUploadRepository = fileUploadRepository,
                // Resolved lazily, each time the upload context is needed
                fileUploadContextProvider = { fileUploadContextProvider((surveyPoint as SurveyQuestionSurveyPoint).id) },
                monotonicTimeProvider = monotonicTimeProvider,
                appStateProvider = appStateProvider,
                logger = logger,
                mainDispatcher = mainDispatcher,
                isRebuild = isRebuild,
                savedState = savedState,
            )
            // All three button types map to one CtaQuestionViewModel. It receives no savedState,
            // so nothing from a saved Bundle reaches it.
            SurveyAnswerType.BUTTON_NEXT,
            SurveyAnswerType.BUTTON_LINK,
            SurveyAnswerType.BUTTON_CLOSE,
                -> CtaQuestionViewModel(
                surveyPoint = surveyPoint as SurveyCtaSurveyPoint,
                resolvedTexts = resolvedTexts,
            )
            else -> throw IllegalArgumentException("Unsupported answer type: ${surveyPoint.answerType}")
        }
    }
}
