/*
 * Builds the surveys SDK's whole object graph in its constructor and lets the host drive it
 * through a few calls. All stores share one SharedPreferences file, migrated before any of them
 * reads it, and the network APIs share one HTTP client and one URL provider built from the
 * workspace key. The targeting engine picks which survey to show and hands it to the display
 * engine through callbacks wired in init; the display engine reports back when the survey
 * finishes. Workspace and orientation changes come in through observers and are moved to the main
 * thread before they reach targeting. The companion keeps at most one instance.
 */
package com.talsano.surveys

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.talsano.surveys.contacts.LogoutUtils
import com.talsano.surveys.core.logging.LogcatSdkLogger
import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.providers.TimestampProvider
import com.talsano.surveys.core.queue.BackoffStrategy
import com.talsano.surveys.core.queue.QueueTask
import com.talsano.surveys.core.queue.TalsanoTaskScheduler
import com.talsano.surveys.core.targeting.backend.TalsanoBackendTargetingResultStore
import com.talsano.surveys.core.targeting.provider.CoreUserTraitsProvider
import com.talsano.surveys.core.traits.toCoreUserTraits
import com.talsano.surveys.core.utils.TalsanoExecutor
import com.talsano.surveys.core.utils.WorkspaceUtils
import com.talsano.surveys.display.TalsanoDisplayStore
import com.talsano.surveys.helpers.NetworkStateProviderFromApi24
import com.talsano.surveys.helpers.ViewDependenciesImpl
import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.network.TalsanoHttpClient
import com.talsano.surveys.infrastructure.network.TalsanoRespondentApi
import com.talsano.surveys.infrastructure.network.TalsanoSuggestionsApi
import com.talsano.surveys.infrastructure.network.TalsanoWorkspaceApi
import com.talsano.surveys.infrastructure.network.ai.TalsanoFollowUpQuestionRepository
import com.talsano.surveys.infrastructure.network.contacts.TalsanoContactsApi
import com.talsano.surveys.infrastructure.network.fileupload.TalsanoFileUploadApi
import com.talsano.surveys.infrastructure.network.fileupload.TalsanoFileUploadRepository
import com.talsano.surveys.infrastructure.network.fileupload.TalsanoFileUploadRequestFactory
import com.talsano.surveys.infrastructure.network.fileupload.TalsanoFileUploadSerializer
import com.talsano.surveys.infrastructure.network.image.TalsanoImageLoader
import com.talsano.surveys.infrastructure.serialization.JsonSerializationProvider
import com.talsano.surveys.infrastructure.storage.STORE_MIGRATIONS
import com.talsano.surveys.infrastructure.storage.TalsanoStoreMigration
import com.talsano.surveys.infrastructure.storage.TalsanoSuggestionsRepository
import com.talsano.surveys.infrastructure.storage.contacts.TalsanoContactActionSerializer
import com.talsano.surveys.infrastructure.storage.contacts.TalsanoContactAttributesThrottle
import com.talsano.surveys.infrastructure.storage.contacts.TalsanoContactEventsThrottle
import com.talsano.surveys.infrastructure.storage.contacts.TalsanoContactStore
import com.talsano.surveys.infrastructure.storage.contacts.TalsanoContactsRepository
import com.talsano.surveys.platform.files.AndroidFileUploadStore
import com.talsano.surveys.platform.locale.AndroidLocaleStore
import com.talsano.surveys.platform.orientation.AndroidScreenOrientationProvider
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.theming.TalsanoFontProvider
import com.talsano.surveys.respondent.TalsanoRespondentEventStore
import com.talsano.surveys.respondent.TalsanoRespondentRepository
import com.talsano.surveys.respondent.TalsanoRespondentStore
import com.talsano.surveys.respondent.serializer.TalsanoRespondentSerializer
import com.talsano.surveys.targeting.BackendTargetingResultLoader
import com.talsano.surveys.targeting.EventDelayTargetingImpl
import com.talsano.surveys.targeting.ScreenDelayTargeting
import com.talsano.surveys.targeting.TalsanoSurveyHistoryStore
import com.talsano.surveys.targeting.TalsanoTargetingStore
import com.talsano.surveys.targeting.TalsanoTimeIntervalTargeting
import com.talsano.surveys.targeting.TargetingEngine
import com.talsano.surveys.targeting.TargetingFiltersFactory
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.AndroidAppLifecycleProvider
import com.talsano.surveys.utils.MonotonicTimeProvider
import com.talsano.surveys.utils.TalsanoAppStateProvider
import com.talsano.surveys.workspace.TalsanoWorkspaceStore
import com.talsano.surveys.workspace.WorkspaceLoader
import com.talsano.surveys.workspace.api.TalsanoWorkspaceRequestFactory
import com.talsano.surveys.workspace.serializer.TalsanoWorkspaceSerializer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The surveys SDK as the host app sees it. Start it once with [init] and the workspace key; then
 * tell it who the user is, which screen is shown and which events happen, and it shows the
 * surveys the workspace targets at them. Call it from the main thread.
 */
class Talsano private constructor(
    application: Application,
    workspaceKey: String,
    private val logger: SdkLogger,
    private val timestampProvider: TimestampProvider,
    mainDispatcher: CoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Shared by EventManager and runOnMain to move work onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Property initializers run in declaration order, so the migration finishes before any store
     * below is built on prefs.
     */
    private val prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).also {
        TalsanoStoreMigration.migrate(it, STORE_MIGRATIONS)
    }
    private val json = JsonSerializationProvider.json
    private val httpClient = TalsanoHttpClient()
    /**
     * UrlProvider gets the trimmed workspace key, and every API built below takes its URLs from
     * this one provider.
     */
    private val urlProvider = UrlProvider(workspaceKey)

    private val eventManager = EventManager(mainHandler)
    /**
     * Typed as the interface. The same object also feeds the contacts repository, the attribute
     * throttle, the targeting filters and the display engine.
     */
    private val persistenceManager: PersistenceManager = TalsanoPersistenceManager(prefs)
    private val respondentStore = TalsanoRespondentStore()
    private val displayStore = TalsanoDisplayStore()
    private val localeStore = AndroidLocaleStore(application)
    private val orientationProvider = AndroidScreenOrientationProvider(application, logger)
    private val appLifecycleProvider = AndroidAppLifecycleProvider(application)
    /**
     * Combines network state with the app's lifecycle. The same object goes to the respondent,
     * contacts and file upload repositories and to the display engine.
     */
    private val appStateProvider = TalsanoAppStateProvider(NetworkStateProviderFromApi24(application), appLifecycleProvider)

    private val workspaceStore = TalsanoWorkspaceStore()
    private val targetingStore = TalsanoTargetingStore()
    /**
     * One history object serves as both the seen-surveys store and the presentation-times store,
     * for the targeting filters as well as the display engine.
     */
    private val historyStore = TalsanoSurveyHistoryStore(prefs)
    /**
     * Shared by the contacts repository, the targeting filters, the targeting engine with its
     * loader, and the display engine. logout clears it.
     */
    private val backendTargetingResultStore = TalsanoBackendTargetingResultStore(timestampProvider)

    /**
     * Has its own task scheduler, which logout doesn't touch.
     */
    private val respondentRepository = TalsanoRespondentRepository(
        TalsanoRespondentApi(httpClient, urlProvider, TalsanoRespondentSerializer(json)),
        TalsanoRespondentEventStore(prefs, json),
        TalsanoTaskScheduler(BackoffStrategy.DEFAULT, ioDispatcher),
        appStateProvider,
        logger,
    )
    /**
     * The same store fills two parameters of the contacts repository and is also the display
     * engine's respondent provider.
     */
    private val contactStore = TalsanoContactStore(prefs, TalsanoContactActionSerializer(json))
    /**
     * Held in a field, unlike the respondent scheduler, so logout can queue a task on the same
     * queue the contacts repository uses.
     */
    private val contactsTaskScheduler = TalsanoTaskScheduler(BackoffStrategy.DEFAULT, ioDispatcher)
    private val contactsRepository = TalsanoContactsRepository(
        TalsanoContactsApi(httpClient, urlProvider, json),
        contactStore,
        backendTargetingResultStore,
        contactsTaskScheduler,
        TalsanoContactEventsThrottle(contactStore, ioDispatcher),
        contactStore,
        persistenceManager,
        appStateProvider,
        timestampProvider,
        logger,
        ioDispatcher,
    )
    /**
     * In setUserTraits, compares new traits with the saved ones and releases those ready to send.
     * logout flushes whatever it still holds.
     */
    private val attributesThrottle = TalsanoContactAttributesThrottle(
        persistenceManager, contactsRepository, timestampProvider, TalsanoExecutor(), ioDispatcher,
    )
    private val suggestionsRepository = TalsanoSuggestionsRepository(
        TalsanoSuggestionsApi(httpClient, urlProvider, json), logger, ioDispatcher,
    )

    /**
     * The same instance goes to the targeting filters and the targeting engine, so both work from
     * one record of delayed events.
     */
    private val eventDelayTargeting = EventDelayTargetingImpl(timestampProvider, logger, mainDispatcher)
    /**
     * The traits provider reads the persistence manager on every call, so the filters always judge
     * the latest saved traits. targetingStore fills several provider roles here.
     */
    private val targetingFiltersFactory = TargetingFiltersFactory(
        activeScreenProvider = targetingStore,
        activeEventProvider = targetingStore,
        userTraitsProvider = CoreUserTraitsProvider { persistenceManager.provideUserTraits().toCoreUserTraits() },
        seenSurveysProvider = historyStore,
        presentationTimesProvider = historyStore,
        delayedEventProvider = eventDelayTargeting,
        localeProvider = localeStore,
        screenOrientationProvider = orientationProvider,
        presentationStateProvider = targetingStore,
        surveyChanceStore = targetingStore,
        timestampProvider = timestampProvider,
        backendTargetingResultProvider = backendTargetingResultStore,
        logger = logger,
    )
    /**
     * Workspaces it saves into workspaceStore are picked up by the observer in init and passed on
     * to targeting.
     */
    private val workspaceLoader = WorkspaceLoader(
        TalsanoWorkspaceApi(
            httpClient,
            TalsanoWorkspaceRequestFactory(urlProvider, TalsanoWorkspaceSerializer(json)),
            TalsanoWorkspaceSerializer(json),
        ),
        workspaceStore,
        targetingFiltersFactory,
        logger,
        ioDispatcher,
    )
    private val targetingEngine = TargetingEngine(
        targetingStore = targetingStore,
        eventHistoryStore = historyStore,
        eventDelayTargeting = eventDelayTargeting,
        screenDelayTargeting = ScreenDelayTargeting(timestampProvider, logger, mainDispatcher),
        timeIntervalTargeting = TalsanoTimeIntervalTargeting(timestampProvider, appLifecycleProvider, logger, mainDispatcher),
        backendTargetingResultStore = backendTargetingResultStore,
        backendTargetingResultLoader = BackendTargetingResultLoader(
            backendTargetingResultStore,
            contactsRepository,
            BackendTargetingResultLoader.defaultBackoffStrategy(),
            logger,
        ),
        contactsRepository = contactsRepository,
        suggestionsRepository = suggestionsRepository,
        timestampProvider = timestampProvider,
        logger = logger,
        mainDispatcher = mainDispatcher,
    )

    /**
     * Assigned in init rather than inline because the file upload store built there goes both to
     * the display engine and to its upload repository.
     */
    internal val displayEngine: DisplayEngine

    init {
        val fileUploadStore = AndroidFileUploadStore(application, logger, ioDispatcher)
        val fileUploadSerializer = TalsanoFileUploadSerializer(json)
        displayEngine = DisplayEngine(
            appContext = application,
            surveyThemeProvider = displayStore,
            respondentRepository = respondentRepository,
            respondentProvider = contactStore,
            responseAttributeProvider = respondentStore,
            contactsRepository = contactsRepository,
            presentationStateStore = targetingStore,
            seenSurveysStore = historyStore,
            presentationTimesStore = historyStore,
            backendTargetingResultStore = backendTargetingResultStore,
            persistenceManager = persistenceManager,
            eventManager = eventManager,
            timestampProvider = timestampProvider,
            localeProvider = localeStore,
            viewDependencies = ViewDependenciesImpl(TalsanoImageLoader(logger), TalsanoFontProvider(displayStore, logger)),
            followUpQuestionRepository = TalsanoFollowUpQuestionRepository(httpClient, urlProvider, json, logger, ioDispatcher),
            fileUploadStore = fileUploadStore,
            fileUploadRepository = TalsanoFileUploadRepository(
                TalsanoFileUploadApi(
                    httpClient,
                    TalsanoFileUploadRequestFactory(fileUploadSerializer, urlProvider),
                    fileUploadSerializer,
                    ioDispatcher,
                ),
                appStateProvider,
                BackoffStrategy.DEFAULT,
                fileUploadStore,
                logger,
                ioDispatcher,
            ),
            monotonicTimeProvider = MonotonicTimeProvider { SystemClock.elapsedRealtime() },
            appStateProvider = appStateProvider,
            logger = logger,
        )

        // The two engines reach each other only through these callbacks. Targeting asks whether a
        // survey is showing and hands targeted surveys to display, and display reports each
        // finished survey back.
        targetingEngine.onSurveyTargeted = { survey -> displayEngine.showSurvey(survey) }
        targetingEngine.isSurveyDisplayed = { displayEngine.isDisplaying }
        displayEngine.onSurveyFinished = { targetingEngine.onSurveyFinished() }
        // The workspace is saved on the loader's thread; targeting runs on the main thread.
        workspaceStore.observeWorkspace().addObserver { workspace ->
            runOnMain { targetingEngine.onWorkspaceChanged(workspace) }
        }
        // Like the workspace observer, this is moved to the main thread by runOnMain before it
        // reaches targeting.
        orientationProvider.observeOrientationChanges().addObserver { orientation ->
            runOnMain { targetingEngine.onScreenOrientationChanged(orientation) }
        }

        // The repositories start and the workspace loads only after every callback and observer is
        // set, so a loaded workspace reaches the targeting engine.
        respondentRepository.init()
        contactsRepository.init()
        workspaceLoader.loadWorkspace(force = false)
    }

    /**
     * Sets traits of the user (merged by key with the ones set before). A changed user id logs
     * the previous user out.
     */
    fun setUserTraits(traits: List<UserTrait>) {
        // Example: at now = 5000, a trait given without a timestamp gets 5000, while one given
        // with 1200 keeps 1200.
        val now = timestampProvider.currentTimeMillis()
        val updated = traits.map { it.copy(timestampMs = it.timestampMs ?: now) }
        // Read once, before any clear or save, so the throttle, the contacts update and the logout
        // check all compare against the traits saved before this call.
        val saved = persistenceManager.provideUserTraits()
        val throttled = attributesThrottle.updateThrottleTimestamps(updated, saved)
        // Only the traits the throttle releases are sent now; the full throttled list is still
        // saved below.
        contactsRepository.updateUserTraits(attributesThrottle.getTraitsReadyToSend(throttled), saved)
        if (LogoutUtils.shouldClearUserData(updated, saved)) {
            // Clearing before the save keeps only this call's traits for the new user, instead of
            // merging them into the previous user's traits.
            persistenceManager.clearTraits()
        }
        // The throttled list is what gets saved, so the timestamps the throttle set are kept for
        // the next comparison.
        persistenceManager.saveTraits(throttled)
        // Targeting re-checks its trait filters against the newly saved traits.
        targetingEngine.onUserAttributesChanged()
    }

    /**
     * Identifies the user: the id (and the key, when the workspace requires verified users).
     */
    @JvmOverloads
    fun identify(userId: String, userKey: String? = null) {
        // listOfNotNull drops the key trait when no key is given. identify("42") saves only
        // user_id = 42, while identify("42", "k") saves both traits.
        setUserTraits(listOfNotNull(UserTrait(USER_ID, userId), userKey?.let { UserTrait(USER_KEY, it) }))
    }

    /**
     * Forgets the user: traits (their held changes are sent first), the respondent's verification
     * and backend results; a new session starts.
     */
    fun logout() {
        // Flushed before clearTraits, so held changes are sent while the user's traits are still
        // saved.
        attributesThrottle.flush()
        persistenceManager.clearTraits()
        // The user's queued contact actions, the flushed traits among them, are still sent under
        // the user's own id; the verification is forgotten behind them. What the next user queues
        // meanwhile stays (contactsRepository.clear() would drop it).
        contactsTaskScheduler.schedule(object : QueueTask {
            override suspend fun run(): Boolean {
                // The verification time is cleared only when this task's turn on the contacts
                // queue comes.
                contactStore.clearRespondentVerificationTime()
                return true
            }
        })
        // Backend targeting results of the previous user are dropped so they aren't reused for the
        // next one.
        backendTargetingResultStore.clear()
        targetingEngine.onSessionChanged()
    }

    /**
     * Attributes sent with every answer from now on (merged by name).
     */
    fun setResponseAttributes(attributes: List<ResponseAttribute>) {
        respondentStore.saveResponseAttributes(attributes)
    }

    /**
     * The host shows this screen; surveys targeted at it show (after their delay).
     */
    fun enterScreen(screenName: String) = targetingEngine.onScreenChanged(screenName)

    fun leaveScreen(screenName: String) = targetingEngine.onScreenLeft(screenName)

    /**
     * Something happened in the app; surveys triggered by the event (and its properties) show.
     */
    @JvmOverloads
    fun invokeEvent(eventName: String, properties: Map<String, String> = emptyMap()) =
        targetingEngine.onEventInvoked(eventName, properties)

    fun setEventListener(listener: TalsanoEventListener) {
        // Written into EventManager's volatile field, so events dispatched after this call go to
        // the new listener.
        eventManager.listener = listener
    }

    fun setThemeMode(themeMode: ThemeMode) = displayStore.saveThemeMode(themeMode)

    fun setFontSystem(fontSystem: TalsanoFontSystem) = displayStore.saveFontSystem(fontSystem)

    /**
     * The language surveys are shown in (a BCP 47 tag such as "de"); null follows the device.
     */
    fun setLanguage(language: String?) {
        // null returns surveys to the device language rather than saving a value.
        if (language == null) localeStore.reset() else localeStore.saveLanguage(language)
    }

    private fun runOnMain(action: () -> Unit) {
        // On the main thread the action runs at once; from any other thread it runs later on the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    companion object {
        private const val PREFS_NAME = "com.talsano.surveys"
        private const val USER_ID = "user_id"
        private const val USER_KEY = "user_key"

        /** The started SDK, or null before [init] succeeded. */
        @JvmStatic
        @Volatile
        var instance: Talsano? = null
            /**
             * Only init and reset assign it.
             */
            private set

        /**
         * Starts the SDK with the workspace key (32 characters). A wrong key is refused: null is
         * returned and nothing starts. A second call returns the running instance.
         */
        @JvmStatic
        fun init(context: Context, workspaceKey: String): Talsano? =
            init(context, workspaceKey, LogcatSdkLogger(), TimestampProvider.SYSTEM, Dispatchers.Main, Dispatchers.IO)

        /**
         * Synchronized so that concurrent calls build at most one instance.
         */
        @Synchronized
        internal fun init(
            context: Context,
            workspaceKey: String,
            logger: SdkLogger,
            timestampProvider: TimestampProvider,
            mainDispatcher: CoroutineDispatcher,
            ioDispatcher: CoroutineDispatcher,
        ): Talsano? {
            // An existing instance is returned as it is, and the context and key of this call are
            // ignored.
            instance?.let { return it }
            // A refused key leaves instance null, so a later call with a valid key can still start
            // the SDK.
            if (!WorkspaceUtils.isWorkspaceKeyValid(workspaceKey)) {
                logger.error("Talsano", "Invalid workspace key: the SDK was not started")
                return null
            }
            // The SDK keeps the application, not the given context, so an activity passed in is
            // not held.
            val application = context.applicationContext as Application
            return Talsano(application, workspaceKey.trim(), logger, timestampProvider, mainDispatcher, ioDispatcher)
                .also { instance = it }
        }

        /** Stops the SDK's targeting (tests start it again with other settings). */
        @JvmStatic
        internal fun reset() {
            // The engine is cleared before the instance is dropped so that its targeting stops;
            // the next init builds a new graph.
            instance?.targetingEngine?.clear()
            instance = null
        }
    }
}
