/*
 * Turns trait updates, events and survey interactions into contact actions, stores them in a
 * ContactStore and hands each to a TaskScheduler as a QueueTask that later sends it through
 * ContactsApi and removes it from the store once it is done. The scheduler is enabled only while
 * the app is in the foreground with network and both backendTargetingState and
 * authenticationEnforcement are known, and every change to those inputs re-evaluates it. Events
 * take a detour through ContactEventsThrottle, which hands them back via scheduleInvokeEvent. init
 * must run before anything else, because it wires the callbacks and reschedules actions stored
 * earlier. Store access is serialized by locking on contactStore, and checkBackendTargeting first
 * waits until all queued actions have run.
 */
package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.contacts.LogoutUtils
import com.talsano.surveys.contacts.api.BackendTargetingRequestBody
import com.talsano.surveys.contacts.api.toRequestBody
import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.queue.QueueTask
import com.talsano.surveys.core.queue.TaskScheduler
import com.talsano.surveys.core.targeting.backend.BackendTargetingResultStore
import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.entities.models.Respondent
import com.talsano.surveys.helpers.findUserIdTrait
import com.talsano.surveys.helpers.findUserKeyTrait
import com.talsano.surveys.helpers.updatedWith
import com.talsano.surveys.helpers.withoutCredentials
import com.talsano.surveys.infrastructure.network.HttpException
import com.talsano.surveys.infrastructure.network.canRetry
import com.talsano.surveys.infrastructure.network.contacts.BackendTargetingResult
import com.talsano.surveys.infrastructure.network.contacts.ContactsApi
import com.talsano.surveys.infrastructure.network.contacts.ContactsApiModels
import com.talsano.surveys.infrastructure.network.contacts.toRequestBody
import com.talsano.surveys.respondent.RespondentProvider
import com.talsano.surveys.targeting.ActiveEvent
import com.talsano.surveys.targeting.provider.UserTraitsProvider
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.AppState
import com.talsano.surveys.utils.AppStateProvider
import com.talsano.surveys.utils.TimestampProvider

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * ioDispatcher is used only for the targeting request. The other ContactsApi calls run inside the
 * scheduler's tasks.
 */
internal class TalsanoContactsRepository(
    private val contactsApi: ContactsApi,
    private val contactStore: ContactStore,
    private val targetingResultStore: BackendTargetingResultStore,
    private val taskScheduler: TaskScheduler,
    private val eventsThrottle: ContactEventsThrottle,
    private val respondentProvider: RespondentProvider,
    private val userTraitsProvider: UserTraitsProvider,
    private val appStateProvider: AppStateProvider,
    private val timestampProvider: TimestampProvider,
    private val logger: SdkLogger,
    private val ioDispatcher: CoroutineDispatcher,
) : ContactsRepository {

    /**
     * The setter re-evaluates the scheduler, so moving out of UNKNOWN lets queued tasks start
     * without waiting for an app state change.
     */
    @Volatile
    override var backendTargetingState: BackendTargetingState = BackendTargetingState.UNKNOWN
        set(value) {
            field = value
            taskScheduler.isEnabled = canSynchronizeActions()
        }

    @Volatile
    override var authenticationEnforcement: AuthenticationEnforcement = AuthenticationEnforcement.UNKNOWN
        set(value) {
            field = value
            taskScheduler.isEnabled = canSynchronizeActions()
        }

    /**
     * Set to true after verifyUser returns without an exception, and cleared on logout or on a
     * permanent VerifyUser failure. It lets canSendAction send actions under REQUIRED enforcement
     * before the respondent reports isVerified.
     */
    @Volatile
    private var lastVerificationSuccessful: Boolean = false

    /**
     * Callbacks are wired before syncCachedActions schedules anything, so the first tasks can
     * already log and be throttled.
     */
    override fun init() {
        taskScheduler.onLogMessage = ::logMessage
        taskScheduler.isEnabled = canSynchronizeActions()
        appStateProvider.observeAppStateChanges().addObserver(::onAppStateChanged)
        eventsThrottle.onEventThrottled = ::scheduleInvokeEvent

        lastVerificationSuccessful = respondentProvider.provideRespondent().isVerified
        syncCachedActions()
    }

    /**
     * Example: ENABLED, OPTIONAL and an unverified respondent with userId trait "u1" gives true;
     * the same case under REQUIRED gives false.
     */
    override fun isBackendTargetingAllowed(): Boolean {
        val targetingEnabled = backendTargetingState == BackendTargetingState.ENABLED
        val respondentAllowed = respondentProvider.provideRespondent().isVerified ||
            authenticationEnforcement == AuthenticationEnforcement.OPTIONAL && hasUserIdTrait()
        return targetingEnabled && respondentAllowed
    }

    override fun updateUserTraits(updatedTraits: List<UserTrait>, savedTraits: List<UserTrait>) {
        // Logout runs before any clearing, so the verification time is gone even when user data is
        // kept.
        if (LogoutUtils.shouldLogout(updatedTraits, savedTraits)) {
            logoutUser()
        }
        // When data is cleared, the merged credentials come only from the updated traits, because
        // the saved ones are dropped.
        val traits = if (LogoutUtils.shouldClearUserData(updatedTraits, savedTraits)) {
            clearUserData()
            emptyList()
        } else {
            savedTraits
        }

        val credentials = traits
            .updatedWith(updatedTraits)
            .getCredentialsFrom()
        // Verification is queued only when this update itself carries an id or key trait and the
        // merged result has both non-empty.
        if (credentials.canEnqueueVerificationFor(updatedTraits)) {
            enqueueUserVerification(respondentProvider.provideRespondent(), credentials)
        }

        // Read after the verification is queued. Under REQUIRED, canEnqueueActionFor sees the
        // VerifyUser just saved through hasPendingVerification, so attributes from the same call
        // are not dropped.
        val respondent = respondentProvider.provideRespondent()
        // Credential traits are stripped, so only the remaining attributes are sent, and an update
        // holding only credentials queues no attribute action.
        updatedTraits.withoutCredentials()
            .takeIf { it.isNotEmpty() }
            ?.takeIf { credentials.canEnqueueActionFor(respondent) }
            ?.let { attributes -> enqueueUserAttributes(respondent, credentials, attributes) }
    }

    override fun addEvent(event: ActiveEvent) {
        val respondent = respondentProvider.provideRespondent()
        val credentials = userTraitsProvider.provideUserTraits().getCredentialsFrom()
        if (!credentials.canEnqueueActionFor(respondent)) return

        // Events go to the throttle rather than straight to the scheduler.
        enqueueUserEvent(respondent, credentials, event)
    }

    override fun addSurveyInteraction(interaction: ContactAction.SurveyInteraction.Interaction) {
        val respondent = respondentProvider.provideRespondent()
        val credentials = userTraitsProvider.provideUserTraits().getCredentialsFrom()
        if (!credentials.canEnqueueActionFor(respondent)) return

        enqueueSurveyInteraction(respondent, credentials, interaction)
    }

    override suspend fun checkBackendTargeting(
        surveyIds: List<String>,
        audienceIds: List<Long>,
    ): BackendTargetingResult {
        val credentials = userTraitsProvider.provideUserTraits().getCredentialsFrom()
        // Under REQUIRED both id and key must be present; otherwise a userId alone is enough.
        if (!credentials.validateCredentialsForTargeting()) throw IllegalStateException("Invalid credentials")

        // Pending attributes or verification could change the backend's answer, so the request
        // waits until they have been sent.
        if (loadContactActions().isNotEmpty()) awaitPendingActions()

        val respondent = respondentProvider.provideRespondent()
        val body = BackendTargetingRequestBody(
            user = ContactsApiModels.User(credentials.userId, credentials.userKey),
            respondent = ContactsApiModels.Respondent(respondent.uuid),
            surveyIds = surveyIds,
            audienceIds = audienceIds,
        )
        return withContext(ioDispatcher) {
            contactsApi.checkBackendTargeting(body)
        }
    }

    override fun clear() {
        // The scheduler is cleared first so that no queued task sends stale data while the user is
        // logged out and the store is cleared.
        taskScheduler.clear()
        logoutUser()
        clearUserData()
    }

    private fun syncCachedActions() {
        // Marking and loading happen under one lock, so no action can be saved between the two
        // steps.
        withStoreLock {
            contactStore.markEventsAsScheduled()
            contactStore.loadContactActions()
        }.map(::toTask)
            .let { taskScheduler.schedule(it) }
    }

    private fun enqueueUserAttributes(respondent: Respondent, credentials: Credentials, traits: List<UserTrait>) {
        // Example: 250 traits become three SetAttributes actions of 100, 100 and 50 attributes,
        // each stored and scheduled on its own.
        if (traits.size <= MAX_ATTRIBUTES_CHUNK_SIZE) {
            addContactAction(createAttributesAction(respondent, credentials, traits))
            return
        }

        val chunkedTraits = traits.asSequence().chunked(
            MAX_ATTRIBUTES_CHUNK_SIZE,
        ) { createAttributesAction(respondent, credentials, it) }

        chunkedTraits.forEach(::addContactAction)
    }

    private fun createAttributesAction(
        respondent: Respondent,
        credentials: Credentials,
        traits: List<UserTrait>,
    ) = ContactAction.SetAttributes(
        userId = credentials.userId,
        userKey = credentials.userKey,
        respondentUuid = respondent.uuid,
        attributes = traits.map { trait ->
            ContactAction.SetAttributes.Attribute(trait.key, trait.value, trait.timestampMs)
        },
    )

    private fun enqueueUserEvent(respondent: Respondent, credentials: Credentials, event: ActiveEvent) {
        // Built with isScheduled false and not saved here. Storing and scheduling are left to the
        // throttle and its onEventThrottled callback.
        ContactAction.InvokeEvent(
            userId = credentials.userId,
            userKey = credentials.userKey,
            respondentUuid = respondent.uuid,
            events = listOf(ContactAction.InvokeEvent.Event(event.name, event.invokeTimeMs)),
            isScheduled = false,
        ).also(eventsThrottle::enqueue)
    }

    private fun enqueueUserVerification(respondent: Respondent, credentials: Credentials) {
        addContactAction(
            ContactAction.VerifyUser(
                userId = credentials.userId,
                userKey = credentials.userKey,
                respondentUuid = respondent.uuid,
            ),
        )
    }

    private fun enqueueSurveyInteraction(
        respondent: Respondent,
        credentials: Credentials,
        interaction: ContactAction.SurveyInteraction.Interaction,
    ) {
        addContactAction(
            ContactAction.SurveyInteraction(
                userId = credentials.userId,
                userKey = credentials.userKey,
                respondentUuid = respondent.uuid,
                interactions = listOf(interaction),
            ),
        )
    }

    private fun addContactAction(action: ContactAction) {
        // Saved before scheduling, so the action survives a restart and the task's later removal
        // finds it in the store.
        saveContactAction(action)
        toTask(action).also(taskScheduler::schedule)
    }

    /**
     * Clears both stored contact data and cached backend targeting results under one lock.
     */
    private fun clearUserData() = withStoreLock {
        contactStore.clearUserData()
        targetingResultStore.clear()
    }.also {
        logger.info(LOG_TAG, "User data cleared")
    }

    /**
     * Clears only the verification time and the last verification result; traits and stored
     * actions stay.
     */
    private fun logoutUser() = withStoreLock { contactStore.clearRespondentVerificationTime() }.also {
        lastVerificationSuccessful = false
        logger.info(LOG_TAG, "User logged out")
    }

    private fun loadContactActions() = withStoreLock { contactStore.loadContactActions() }

    /**
     * Locks on the same monitor as withStoreLock, so it also excludes the combined operations.
     */
    private fun saveContactAction(action: ContactAction) {
        synchronized(contactStore) {
            contactStore.saveContactAction(action)
        }
    }

    private fun removeContactAction(action: ContactAction) {
        synchronized(contactStore) {
            contactStore.removeContactAction(action)
        }
    }

    /**
     * The task closes over the action, and its Boolean result is that of sendAction.
     */
    private fun toTask(action: ContactAction): QueueTask = object : QueueTask {
        override suspend fun run() = sendAction(action)
    }

    private fun sendAction(action: ContactAction): Boolean {
        // While either setting is UNKNOWN the action stays stored and the task returns false.
        if (backendTargetingState == BackendTargetingState.UNKNOWN ||
            authenticationEnforcement == AuthenticationEnforcement.UNKNOWN
        ) {
            return false
        }
        // An action that may not be sent in the current state is removed and reported as done, so
        // it is dropped rather than retried.
        if (!canSendAction(action)) {
            removeContactAction(action)
            return true
        }

        return try {
            when (action) {
                is ContactAction.SetAttributes -> sendAttributes(action)
                is ContactAction.InvokeEvent -> sendEvents(action)
                is ContactAction.VerifyUser -> verifyUser(action)
                is ContactAction.SurveyInteraction -> sendSurveyInteraction(action)
            }
            // Reached only when the API call returned without an exception.
            onSendSuccess(action)
            true
        } catch (e: Exception) {
            // Returns true only when the failure is permanent and the action was removed.
            onSendFailure(action, e)
        }
    }

    private fun verifyUser(action: ContactAction.VerifyUser) {
        logger.info(LOG_TAG, "User verification started")

        contactsApi.verifyUser(action.toRequestBody())
        // The verification time is saved only after the API call succeeded; an exception skips
        // this and the flag update.
        withStoreLock { contactStore.saveRespondentVerificationTime(timestampProvider.currentTimeMillis()) }
        lastVerificationSuccessful = true

        logger.info(LOG_TAG, "User verification success")
    }

    private fun sendSurveyInteraction(action: ContactAction.SurveyInteraction) {
        logger.info(LOG_TAG, "Sending survey interaction")
        contactsApi.sendSurveyInteractions(action.toRequestBody())
        logger.info(LOG_TAG, "Survey interaction sent successfully")
    }

    private fun sendEvents(action: ContactAction.InvokeEvent) {
        logger.info(LOG_TAG, "Sending events")
        contactsApi.sendUserEvents(action.toRequestBody())
        logger.info(LOG_TAG, "Events sent successfully")
    }

    private fun sendAttributes(action: ContactAction.SetAttributes) {
        logger.info(LOG_TAG, "Sending attributes")
        contactsApi.sendUserAttributes(action.toRequestBody())
        logger.info(LOG_TAG, "Attributes sent successfully")
    }

    private fun canSendAction(action: ContactAction): Boolean {
        if (backendTargetingState != BackendTargetingState.ENABLED) return false

        // Example: under REQUIRED an unverified respondent can still send attributes once an
        // earlier VerifyUser in this process succeeded.
        return authenticationEnforcement == AuthenticationEnforcement.OPTIONAL ||
            action is ContactAction.VerifyUser ||
            respondentProvider.provideRespondent().isVerified ||
            lastVerificationSuccessful
    }

    private fun onSendSuccess(action: ContactAction) {
        removeContactAction(action)
    }

    private fun onSendFailure(action: ContactAction, exception: Exception): Boolean {
        logger.error(LOG_TAG, "Failed to process ${action::class.java.simpleName} action", exception)
        // A 409 logs the user out whether or not the action is kept.
        if (exception.isHttpConflict()) {
            logger.info(LOG_TAG, "Received HTTP 409 Conflict, logging out user")
            logoutUser()
        }
        // Only an HttpException that canRetry rejects counts as permanent; any other exception
        // keeps the action for another attempt.
        val processed = exception.shouldNeverTryAgain()
        if (processed) {
            removeContactAction(action)
            if (action is ContactAction.VerifyUser) {
                lastVerificationSuccessful = false
            }
        }
        return processed
    }

    private fun Exception.shouldNeverTryAgain(): Boolean = this is HttpException && canRetry().not()

    private fun Exception.isHttpConflict(): Boolean = this is HttpException && responseCode == 409

    private fun hasUserIdTrait() = userTraitsProvider.provideUserTraits().getCredentialsFrom().userId.isNotEmpty()

    private suspend fun awaitPendingActions() {
        logger.info(LOG_TAG, "Delaying backend targeting until pending actions are sent")
        // The throttle is flushed first so that held events get scheduled ahead of the barrier
        // task.
        eventsThrottle.awaitNextFlush()
        // Completed by a task queued after all pending ones, so awaiting it waits for them to run
        val backendTargetingBarrier = CompletableDeferred<Unit>()
        taskScheduler.schedule(
            object : QueueTask {
                override suspend fun run() = backendTargetingBarrier.complete(Unit)
            }
        )
        backendTargetingBarrier.await()
    }

    private fun canSynchronizeActions(): Boolean {
        val state = appStateProvider.currentState

        // All four conditions must hold; losing network or the foreground pauses the scheduler
        // without dropping anything.
        return state.isNetworkAvailable &&
            state.isInForeground &&
            backendTargetingState != BackendTargetingState.UNKNOWN &&
            authenticationEnforcement != AuthenticationEnforcement.UNKNOWN
    }

    /**
     * Unlike canEnqueueActionFor, UNKNOWN targeting still allows verification to be queued.
     */
    private fun Credentials.canEnqueueVerificationFor(updatedTraits: List<UserTrait>): Boolean =
        backendTargetingState != BackendTargetingState.DISABLED &&
            updatedTraits.anyCredentialProvided() &&
            userId.isNotEmpty() &&
            userKey.isNotEmpty()

    private fun Credentials.canEnqueueActionFor(respondent: Respondent): Boolean {
        if (backendTargetingState == BackendTargetingState.DISABLED) return false

        // Under REQUIRED, example: id "u1", key "k1" and an unverified respondent is allowed only
        // while a VerifyUser is stored. OPTIONAL and UNKNOWN need only a userId.
        return when (authenticationEnforcement) {
            AuthenticationEnforcement.REQUIRED -> {
                userId.isNotEmpty() && userKey.isNotEmpty() && (respondent.isVerified || hasPendingVerification())
            }
            else -> {
                userId.isNotEmpty()
            }
        }
    }

    private fun Credentials.validateCredentialsForTargeting() = when (authenticationEnforcement) {
        AuthenticationEnforcement.REQUIRED -> userId.isNotEmpty() && userKey.isNotEmpty()
        else -> userId.isNotEmpty()
    }

    /**
     * Inline, so the block runs in place under the lock on contactStore.
     */
    private inline fun <T> withStoreLock(crossinline block: () -> T): T = synchronized(contactStore) {
        block()
    }

    /**
     * Reads the store under the lock and allocates the full action list on every check.
     */
    private fun hasPendingVerification() = loadContactActions().any { it is ContactAction.VerifyUser }

    private fun List<UserTrait>.anyCredentialProvided(): Boolean = with(getCredentialsFrom()) {
        userId.isNotEmpty() || userKey.isNotEmpty()
    }

    /**
     * A missing trait becomes an empty string, which every check here treats as absent.
     */
    private fun List<UserTrait>.getCredentialsFrom() = Credentials(
        userId = findUserIdTrait()?.value.orEmpty(),
        userKey = findUserKeyTrait()?.value.orEmpty(),
    )

    private fun logMessage(message: String) {
        logger.info(LOG_TAG, message)
    }

    /**
     * The argument is not used; canSynchronizeActions reads appStateProvider.currentState itself.
     */
    private fun onAppStateChanged(state: AppState) {
        taskScheduler.isEnabled = canSynchronizeActions()
    }

    private fun scheduleInvokeEvent(eventAction: ContactAction.InvokeEvent) {
        // Called by the throttle when it releases a batch of events.
        taskScheduler.schedule(toTask(eventAction))
    }

    data class Credentials(
        val userId: String,
        val userKey: String,
    )
}

private const val LOG_TAG = "Contacts"

/**
 * Upper bound on attributes in one SetAttributes action.
 */
private const val MAX_ATTRIBUTES_CHUNK_SIZE = 100
