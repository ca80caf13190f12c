package com.talsano.surveys.targeting

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.models.ActiveScreen
import com.talsano.surveys.core.models.ScreenOrientation
import com.talsano.surveys.core.targeting.TargetingMode
import com.talsano.surveys.core.targeting.backend.BackendTargetingResultStore
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.entities.survey.getEventDelayTriggers
import com.talsano.surveys.entities.survey.getScreenDelayTriggers
import com.talsano.surveys.infrastructure.storage.contacts.AuthenticationEnforcement
import com.talsano.surveys.infrastructure.storage.contacts.BackendTargetingState
import com.talsano.surveys.infrastructure.storage.contacts.ContactsRepository
import com.talsano.surveys.infrastructure.storage.interfaces.SuggestionsRepository
import com.talsano.surveys.utils.FeatureFlags
import com.talsano.surveys.utils.TimestampProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Decides when a survey is shown. Every change that can make a survey eligible (workspace loaded,
 * screen entered, event invoked, a delay elapsed, orientation or user traits changed, the time
 * interval passed) runs a check: the first survey whose audiences and display filters all pass
 * goes to [onSurveyTargeted].
 */
internal class TargetingEngine(
    private val targetingStore: TargetingStore,
    private val eventHistoryStore: ActiveEventHistoryStore,
    private val eventDelayTargeting: EventDelayTargeting,
    private val screenDelayTargeting: ScreenDelayTargeting,
    private val timeIntervalTargeting: TimeIntervalTargeting,
    private val backendTargetingResultStore: BackendTargetingResultStore,
    private val backendTargetingResultLoader: BackendTargetingResultLoader,
    private val contactsRepository: ContactsRepository,
    private val suggestionsRepository: SuggestionsRepository,
    private val timestampProvider: TimestampProvider,
    private val logger: SdkLogger,
    mainDispatcher: CoroutineDispatcher,
) {
    /** Shows the survey; returns false when it could not (another one is showing). */
    var onSurveyTargeted: (Survey) -> Boolean = { false }

    /** Whether a survey is on screen now; events meanwhile are kept for after it. */
    var isSurveyDisplayed: () -> Boolean = { false }

    private val coroutineScope = CoroutineScope(mainDispatcher + SupervisorJob())
    private var surveys: List<Survey> = emptyList()
    private var latestActiveEvent: ActiveEvent? = null

    init {
        eventDelayTargeting.onDelayElapsed = { challenge { eventDelayTargeting.removeOutdatedEvents(emptySet()) } }
        timeIntervalTargeting.onTimePassed = { challenge() }
    }

    fun onWorkspaceChanged(workspace: Workspace?) {
        if (workspace == null) {
            eventDelayTargeting.clear()
            screenDelayTargeting.clear()
            timeIntervalTargeting.clear()
            onSurveysChanged(emptyList())
            return
        }
        suggestionsRepository.updateSuggestionsFrom(workspace)
        // The account's contact settings decide whether contact actions and backend targeting run.
        contactsRepository.backendTargetingState =
            if (FeatureFlags.isBackendTargetingEnabled && workspace.backendTargetingEnabled) {
                BackendTargetingState.ENABLED
            } else {
                BackendTargetingState.DISABLED
            }
        contactsRepository.authenticationEnforcement =
            if (workspace.authenticationRequired) AuthenticationEnforcement.REQUIRED else AuthenticationEnforcement.OPTIONAL
        eventDelayTargeting.setupDelayTriggers(workspace.getEventDelayTriggers())
        screenDelayTargeting.setupDelayTriggers(workspace.getScreenDelayTriggers())
        timeIntervalTargeting.start()
        onSurveysChanged(workspace.surveys)
    }

    fun onSurveysChanged(surveys: List<Survey>) {
        this.surveys = surveys
        updateScreenDelays()
        challenge()
    }

    /**
     * A screen was entered. Screens stay active until left.
     */
    fun onScreenChanged(screenName: String) {
        val screens = targetingStore.provideActiveScreens().filterNot { it.screenName == screenName }.toSet() +
            ActiveScreen(screenName, timestampProvider.currentTimeMillis())
        targetingStore.saveActiveScreens(screens)
        updateScreenDelays()
        challenge()
    }

    fun onScreenLeft(screenName: String) {
        targetingStore.saveActiveScreens(targetingStore.provideActiveScreens().filterNot { it.screenName == screenName }.toSet())
        updateScreenDelays()
    }

    /**
     * Orientation filters are checked again once the new orientation has settled.
     */
    fun onScreenOrientationChanged(orientation: ScreenOrientation) {
        logger.info("Targeting", "Orientation changed to $orientation")
        screenDelayTargeting.scheduleScreenOrientationDelay { challenge() }
    }

    fun onUserAttributesChanged() {
        backendTargetingResultStore.clear()
        challenge()
    }

    /**
     * A new session (a new user): another survey may be shown in it.
     */
    fun onSessionChanged() {
        targetingStore.saveAnySurveyPresentedInSession(false)
        challenge()
    }

    /**
     * An event invoked by the host, with the history of its name before this invocation.
     */
    fun onEventInvoked(name: String, properties: Map<String, String>) {
        val now = timestampProvider.currentTimeMillis()
        val activeEvent = ActiveEvent(name, properties, now, eventHistoryStore.findMatchingHistory(name))
        eventHistoryStore.saveHistoryFor(activeEvent)
        contactsRepository.addEvent(activeEvent)
        suggestionsRepository.addEventSuggestionFor(activeEvent)
        eventDelayTargeting.scheduleDelayFor(activeEvent)

        if (isSurveyDisplayed()) {
            targetingStore.savePostponedEvent(activeEvent)
            return
        }
        targetingStore.saveActiveEvent(activeEvent)
        latestActiveEvent = activeEvent
        challenge { if (latestActiveEvent === activeEvent) targetingStore.saveActiveEvent(null) }
    }

    /**
     * The survey on screen ended: an event postponed meanwhile gets its turn once.
     */
    fun onSurveyFinished() {
        challenge { targetingStore.savePostponedEvent(null) }
    }

    fun clear() {
        coroutineScope.coroutineContext[Job]?.children?.forEach { it.cancel() }
        eventDelayTargeting.clear()
        screenDelayTargeting.clear()
        timeIntervalTargeting.clear()
        targetingStore.clear()
        surveys = emptyList()
    }

    private fun updateScreenDelays() {
        screenDelayTargeting.updateActiveScreens(targetingStore.provideActiveScreens()) { challenge() }
    }

    /**
     * In backend mode the backend's results are refreshed first (the check runs when they are in,
     * or failed); in local mode the check runs at once. afterCheck runs after the check either way.
     */
    private fun challenge(afterCheck: () -> Unit = {}) {
        if (surveys.isEmpty() || isSurveyDisplayed()) {
            afterCheck()
            return
        }
        // Backend targeting applies once the contacts backend may be asked for this user.
        backendTargetingResultStore.targetingMode =
            if (contactsRepository.isBackendTargetingAllowed()) TargetingMode.BACKEND else TargetingMode.LOCAL
        if (backendTargetingResultStore.targetingMode == TargetingMode.BACKEND) {
            val candidates = surveys
            coroutineScope.launch {
                runCatching { backendTargetingResultLoader.loadResultsFor(candidates) }
                    .onFailure { logger.error("Targeting", "Backend targeting failed", it) }
                showFirstEligibleSurvey()
                afterCheck()
            }
        } else {
            showFirstEligibleSurvey()
            afterCheck()
        }
    }

    private fun showFirstEligibleSurvey() {
        if (isSurveyDisplayed()) return
        val survey = surveys.firstOrNull { it.isEligible() } ?: return
        logger.info("Targeting", "Survey ${survey.id} is targeted")
        if (onSurveyTargeted(survey)) {
            eventDelayTargeting.removeOutdatedEventsOf(setOf(survey.id))
        }
    }

    /**
     * All display filters pass, and the survey has no audiences or one of them is satisfied.
     */
    private fun Survey.isEligible(): Boolean =
        displayFilters.all { it.isSatisfied() } &&
            (audiences.isEmpty() || audiences.any { it.isSatisfied() })
}
