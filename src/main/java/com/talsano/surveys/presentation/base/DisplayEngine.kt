/*
 * Drives one survey session at a time. showSurvey resets per-response state and publishes the
 * first point. questionAnswered records the answer and either publishes the next point or ends the
 * session, and surveyClosed ends it early. Points reach the screen only through
 * surveyPointObservable, while the activity registers with setActivityListener so the engine can
 * close it or set its layout direction. A non-null currentSurvey is the sole marker of an open
 * session, and most getters fall back to defaults once it is cleared.
 */
package com.talsano.surveys.presentation.base

import android.content.Context
import android.content.Intent
import android.os.Build
import com.talsano.surveys.AnswerDetails
import com.talsano.surveys.EventManager
import com.talsano.surveys.PersistenceManager
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.TextRecallingManager
import com.talsano.surveys.components.displayLogic.toQuestionSuggestion
import com.talsano.surveys.components.surveyLogic.SurveyLogic
import com.talsano.surveys.components.surveyLogic.SurveyLogicImpl
import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.logic.display.models.isSatisfiedBy
import com.talsano.surveys.core.providers.LocaleProvider
import com.talsano.surveys.core.providers.PresentationTimesStore
import com.talsano.surveys.core.providers.SeenSurveysStore
import com.talsano.surveys.core.providers.TimestampProvider
import com.talsano.surveys.core.targeting.backend.BackendTargetingResultStore
import com.talsano.surveys.display.SurveyThemeProvider
import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.entities.models.RespondentEvent
import com.talsano.surveys.entities.models.SurveyPointDisplayRequest
import com.talsano.surveys.entities.survey.FileUploadLimits
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.Theme
import com.talsano.surveys.entities.survey.translations.SurveyTranslation
import com.talsano.surveys.helpers.BehaviourObservable
import com.talsano.surveys.helpers.Observable
import com.talsano.surveys.helpers.UserTraitUtils
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.infrastructure.network.VisitData
import com.talsano.surveys.infrastructure.network.VisitorData
import com.talsano.surveys.infrastructure.network.ai.FollowUpQuestionRepository
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadContext
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadRepository
import com.talsano.surveys.infrastructure.storage.contacts.ContactsRepository
import com.talsano.surveys.infrastructure.storage.interfaces.PresentationStateStore
import com.talsano.surveys.infrastructure.storage.survey.SurveyStore
import com.talsano.surveys.platform.files.FileUploadStore
import com.talsano.surveys.presentation.design.DisplayDesignFactory
import com.talsano.surveys.presentation.design.TalsanoDisplayDesignEngine
import com.talsano.surveys.respondent.RespondentProvider
import com.talsano.surveys.respondent.RespondentRepository
import com.talsano.surveys.respondent.ResponseAttributeProvider
import com.talsano.surveys.utils.AppStateProvider
import com.talsano.surveys.utils.MonotonicTimeProvider
import java.util.UUID

/**
 * Shows one survey at a time: opens SurveyActivity, hands it the points in order (branch and
 * display logic decide the next one), records what was seen and answered, and tells the host
 * through the event listener.
 */
internal class DisplayEngine(
    private val appContext: Context,
    private val surveyThemeProvider: SurveyThemeProvider,
    private val respondentRepository: RespondentRepository,
    private val respondentProvider: RespondentProvider,
    private val responseAttributeProvider: ResponseAttributeProvider,
    private val contactsRepository: ContactsRepository,
    private val presentationStateStore: PresentationStateStore,
    private val seenSurveysStore: SeenSurveysStore,
    private val presentationTimesStore: PresentationTimesStore,
    private val backendTargetingResultStore: BackendTargetingResultStore,
    private val persistenceManager: PersistenceManager,
    private val eventManager: EventManager,
    private val timestampProvider: TimestampProvider,
    val localeProvider: LocaleProvider,
    val viewDependencies: ViewDependencies,
    val followUpQuestionRepository: FollowUpQuestionRepository,
    val fileUploadStore: FileUploadStore,
    val fileUploadRepository: FileUploadRepository,
    val monotonicTimeProvider: MonotonicTimeProvider,
    val appStateProvider: AppStateProvider,
    val logger: SdkLogger,
) {
    /**
     * Set in showSurvey and cleared in finishSurvey; isDisplaying and every survey-dependent
     * getter read it.
     */
    var currentSurvey: Survey? = null
        private set

    /** Called after a survey ends (completed or closed), so targeting may look again. */
    var onSurveyFinished: () -> Unit = {}

    /**
     * Holds the answers of the survey on screen. It is cleared at each showSurvey and read by
     * isDisplayable to evaluate display logic.
     */
    private val surveyStore = SurveyStore()
    private val textRecallingManager = TextRecallingManager(persistenceManager, surveyStore)
    private val urlBuilder = TalsanoUrlBuilder()
    private val designFactory = TalsanoDisplayDesignEngine()
    val surveyLogic: SurveyLogic = SurveyLogicImpl()

    /**
     * Each showPoint pushes a request here, including requests for backward navigation.
     */
    private val surveyPointRequests = BehaviourObservable<SurveyPointDisplayRequest>()
    val surveyPointObservable: Observable<SurveyPointDisplayRequest> get() = surveyPointRequests

    /**
     * Identifies one response. It is regenerated for each survey and shared by the seen event,
     * every answer event and each file upload context, so they all group under one response.
     */
    private var responseUuid: String = UUID.randomUUID().toString()
    private var currentPoint: SurveyPoint? = null
    /**
     * Points answered before the current one, newest last. Only answered points are pushed, so the
     * first point is never on it and going back from it does nothing.
     */
    private val pointHistory = ArrayDeque<SurveyPoint>()
    /**
     * Ids answered at least once in this response. Answering the same point again sends the answer
     * with overwrite set.
     */
    private val submittedPointIds = mutableSetOf<Long>()
    /**
     * Kept so that an activity registering later still receives the direction.
     */
    private var layoutDirection: Int? = null

    private var activityListener: ActivityListener? = null
    private var activityListenerUuid: String? = null

    val isDisplaying: Boolean get() = currentSurvey != null

    /**
     * Opens the survey screen with the survey's first point (the first one its display logic
     * allows). A survey without points, or a call while another survey shows, does nothing.
     */
    fun showSurvey(survey: Survey): Boolean {
        // Both checks run before any state is touched, so a false return leaves the running or
        // finished session as it was.
        if (isDisplaying) return false
        val firstPoint = firstDisplayablePoint(survey) ?: return false

        // Setting currentSurvey first makes isDisplaying true and lets the getters below answer
        // for this survey by the time the point is published and the activity opens.
        currentSurvey = survey
        responseUuid = UUID.randomUUID().toString()
        // Answers from the previous survey are dropped so they cannot satisfy this survey's
        // display logic.
        surveyStore.clearStore()
        pointHistory.clear()
        submittedPointIds.clear()
        // The presentation is recorded before the activity starts, so it counts even if the screen
        // never appears.
        markSurveyPresented(survey)
        showPoint(firstPoint, isNavigatingBack = false)

        // FLAG_ACTIVITY_NEW_TASK is required because the application context is not an activity.
        appContext.startActivity(
            Intent(appContext, SurveyActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
        eventManager.surveyDisplayed(survey.id)
        return true
    }

    private fun markSurveyPresented(survey: Survey) {
        val now = timestampProvider.currentTimeMillis()
        // Read before markSurveyAsSeen below; otherwise every presentation would look like a
        // repeat.
        val firstSeen = !seenSurveysStore.wasSurveySeen(survey.id)
        presentationStateStore.saveAnySurveyPresentedInSession(true)
        seenSurveysStore.markSurveyAsSeen(survey.id)
        // Each map is loaded, updated for this survey and saved back. The last time is overwritten
        // on every showing, while the first time is written only on the first.
        presentationTimesStore.saveLastPresentationTimes(presentationTimesStore.loadLastPresentationTimes().apply { put(survey.id, now) })
        if (firstSeen) {
            presentationTimesStore.saveFirstPresentationTimes(
                presentationTimesStore.loadFirstPresentationTimes().apply { put(survey.id, now) },
            )
        }
        backendTargetingResultStore.markSurveyAsDisplayed(survey.id)
        respondentRepository.addRespondentEvent(RespondentEvent.SurveySeen(responseUuid, survey.id, firstSeen))
        addInteraction(survey.id, ContactAction.SurveyInteraction.InteractionType.SEEN)
    }

    private fun addInteraction(surveyId: String, type: ContactAction.SurveyInteraction.InteractionType) {
        contactsRepository.addSurveyInteraction(
            ContactAction.SurveyInteraction.Interaction(surveyId, timestampProvider.currentTimeMillis(), type),
        )
    }

    fun setActivityListener(listener: ActivityListener, uuid: String) {
        activityListener = listener
        activityListenerUuid = uuid
        // A listener registered after setLayoutDirection still gets the saved direction.
        layoutDirection?.let { listener.setLayoutDirection(it) }
    }

    fun clearActivityListener(uuid: String) {
        // The uuid guard stops an older activity, torn down after a newer one registered, from
        // clearing the newer listener.
        if (activityListenerUuid == uuid) {
            activityListener = null
            activityListenerUuid = null
        }
    }

    fun setLayoutDirection(layoutDirection: Int) {
        this.layoutDirection = layoutDirection
        activityListener?.setLayoutDirection(layoutDirection)
    }

    /**
     * Sends the answer, then shows the next point, or ends the survey when there is none.
     */
    fun questionAnswered(answerDetails: AnswerDetails) {
        // An answer arriving after the survey finished is ignored.
        val survey = currentSurvey ?: return
        val point = answerDetails.surveyPoint
        // Checked before the id is added, so the first answer sends overwrite false and any later
        // one, for example after going back, sends true.
        val wasSubmitted = point.id in submittedPointIds
        submittedPointIds += point.id

        // User attributes with null values are dropped, and empty response attributes are sent as
        // null rather than as an empty map.
        respondentRepository.addRespondentEvent(
            RespondentEvent.QuestionAnswered(
                surveyId = survey.id,
                responseUuid = responseUuid,
                surveyPointId = point.id,
                visitorData = VisitorData(
                    uuid = respondentProvider.provideRespondent().uuid,
                    userAttributes = UserTraitUtils.getVisitorAttributes(persistenceManager.provideUserTraits())
                        .mapNotNull { (key, value) -> value?.let { key to it } }.toMap(),
                ),
                visitData = VisitData(
                    osVersion = Build.VERSION.RELEASE ?: "",
                    sdkVersion = com.talsano.surveys.BuildConfig.TALSANO_SDK_VERSION,
                    language = answerDetails.currentLanguageCode,
                ),
                responses = answerDetails.action.answers,
                overwrite = wasSubmitted,
                integrations = emptyMap(),
                disclaimerAccepted = answerDetails.disclaimerAccepted,
                responseAttributes = responseAttributeProvider.provideResponseAttributes().takeIf { it.isNotEmpty() },
            ),
        )
        addInteraction(survey.id, ContactAction.SurveyInteraction.InteractionType.ANSWERED)
        eventManager.questionAnswered(answerDetails)

        val nextPoint = findNextPoint(survey, point, answerDetails.action.nextPointId)
        // No next point means the last displayable point was answered, so the survey counts as
        // completed rather than closed.
        if (nextPoint == null) {
            addInteraction(survey.id, ContactAction.SurveyInteraction.InteractionType.COMPLETED)
            eventManager.surveyCompleted(survey.id)
            finishSurvey()
        } else {
            // The answered point is pushed only when moving forward, so going back returns to it.
            pointHistory.addLast(point)
            showPoint(nextPoint, isNavigatingBack = false)
        }
    }

    /**
     * The visitor closed the survey (close button or back).
     */
    fun surveyClosed() {
        val survey = currentSurvey ?: return
        addInteraction(survey.id, ContactAction.SurveyInteraction.InteractionType.CLOSED)
        eventManager.surveyClosed(survey.id)
        finishSurvey()
    }

    fun showPreviousQuestion() {
        // The popped point is shown again, but its earlier answer stays in submittedPointIds and
        // in the answer store.
        val previous = pointHistory.removeLastOrNull() ?: return
        showPoint(previous, isNavigatingBack = true)
    }

    private fun finishSurvey() {
        // responseUuid and submittedPointIds are left as they are; showSurvey resets them for the
        // next survey.
        currentSurvey = null
        currentPoint = null
        pointHistory.clear()
        // The activity is closed before onSurveyFinished runs. isDisplaying is already false by
        // then, so a survey shown from that callback is accepted.
        activityListener?.finishActivity()
        onSurveyFinished()
    }

    private fun showPoint(point: SurveyPoint, isNavigatingBack: Boolean) {
        currentPoint = point
        surveyPointRequests.notifyObservers(SurveyPointDisplayRequest(point, isNavigatingBack))
    }

    private fun firstDisplayablePoint(survey: Survey): SurveyPoint? =
        survey.points.firstOrNull { isDisplayable(it) }

    /**
     * The branch target if there is one, else the point's own next point, else the following
     * point in order; points whose display logic fails are skipped. An id that names no point
     * ends the survey.
     */
    private fun findNextPoint(survey: Survey, answered: SurveyPoint, branchTargetId: Long?): SurveyPoint? {
        val points = survey.points
        val targetId = branchTargetId ?: answered.nextSurveyPointId
        // Example: with points [10, 20, 30], answering 10 with no target gives index 1 and returns
        // 20 if displayable, else 30. A target of 99 matches nothing and returns null, which ends
        // the survey. If the answered point is not in the list, indexOfFirst gives -1 and the scan
        // starts at 0.
        var index = if (targetId != null) {
            points.indexOfFirst { it.id == targetId }.takeIf { it >= 0 } ?: return null
        } else {
            points.indexOfFirst { it.id == answered.id } + 1
        }
        // Skipping moves forward only. A target earlier in the list jumps back and scans on from
        // there.
        while (index in points.indices) {
            val candidate = points[index]
            if (isDisplayable(candidate)) return candidate
            index++
        }
        return null
    }

    private fun isDisplayable(point: SurveyPoint): Boolean {
        // Answers without a value are left out when display logic is evaluated.
        val answers = surveyStore.getAnswers().mapNotNull { it.answer }
        // A failure while converting or evaluating the logic shows the point rather than hiding
        // it.
        return runCatching { point.toQuestionSuggestion().isSatisfiedBy(answers) }.getOrDefault(true)
    }

    fun provideDesignFactory(): DisplayDesignFactory = designFactory

    fun getSurveyTheme(context: Context): Theme? =
        currentSurvey?.themeConfiguration?.let { surveyThemeProvider.getCurrentTheme(it, context) }

    fun getSurveyFollowUpLimit(): Int = currentSurvey?.followUpLimit ?: 0

    /**
     * Without a survey, both limits are null.
     */
    fun getFileUploadLimits(): FileUploadLimits = currentSurvey?.fileUploadLimits ?: FileUploadLimits(null, null)

    /**
     * Null without a survey, so no upload can be tied to a finished response.
     */
    fun getFileUploadContext(pointId: Long): FileUploadContext? =
        currentSurvey?.let { FileUploadContext(it.id, responseUuid, pointId) }

    val defaultSurveyLanguage: String
        get() = currentSurvey?.defaultLanguage.orEmpty()

    val availableTranslations: List<SurveyTranslation>
        get() = currentSurvey?.translations.orEmpty()

    /** The survey's own language first, then the languages it is translated to. */
    val availableLanguages: List<String>
        get() = (listOf(defaultSurveyLanguage) + availableTranslations.map { it.languageCode })
            .filter { it.isNotEmpty() }
            .distinct()

    val isSurveyFullScreen: Boolean
        get() = currentSurvey?.settings?.isFullScreen == true

    fun shouldHideFooter(): Boolean = currentSurvey?.settings?.hideFooter == true

    fun hasNavigationButtons(): Boolean = currentSurvey?.settings?.hasNavigationButtons == true

    fun shouldShowProgressBar(): Boolean = currentSurvey?.settings?.showProgressBar == true

    /**
     * The selector needs at least two distinct non-empty languages.
     */
    fun shouldShowLanguageSelector(): Boolean =
        currentSurvey?.settings?.showLanguageSelector == true && availableLanguages.size > 1

    /**
     * Compared against the first point the display logic allows at the moment of the call, which
     * is recomputed each time.
     */
    fun isFirstQuestion(surveyPoint: SurveyPoint): Boolean =
        currentSurvey?.let { firstDisplayablePoint(it)?.id == surveyPoint.id } ?: false

    fun wasQuestionAlreadySubmitted(surveyPoint: SurveyPoint): Boolean = surveyPoint.id in submittedPointIds

    /** Share of the survey's points before this one, 0 to 100. */
    fun getSurveyProgressInPercents(surveyPoint: SurveyPoint): Int {
        val points = currentSurvey?.points ?: return 0
        val index = points.indexOfFirst { it.id == surveyPoint.id }
        if (index < 0 || points.isEmpty()) return 0
        // Example: with 4 points, the third (index 2) gives 2 * 100 / 4 = 50. The first point
        // always gives 0, and the last never reaches 100.
        return index * 100 / points.size
    }

    /** A page still being built after its survey ended gets the default texts. */
    fun getSurveyMessages(): SurveyMessages = currentSurvey?.messages ?: SurveyMessages()

    fun getTextRecallingManager(): TextRecallingManager = textRecallingManager

    fun getSurveyStore(): SurveyStore = surveyStore

    fun getUrlBuilder(): TalsanoUrlBuilder = urlBuilder
}
