/*
 * Drives TalsanoContactsRepository against the local SurveysBackend, with a
 * SharedPreferences-backed contact store, a fixed online app state and a scheduler whose backoff
 * is a constant 20. identify() replaces the user traits and passes both the new and the previous
 * lists to the repository, which queues contact actions and sends them in the background. Tests
 * wait on the backend's received requests and on the contact store's queue draining, then check
 * verification, attributes, the conflict path and what happens to an event held across a logout.
 */
package com.talsano.surveys.infrastructure.storage.contacts

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talsano.surveys.core.logging.LogcatSdkLogger
import com.talsano.surveys.core.providers.TimestampProvider
import com.talsano.surveys.core.queue.BackoffStrategy
import com.talsano.surveys.core.queue.TalsanoTaskScheduler
import com.talsano.surveys.core.targeting.backend.TalsanoBackendTargetingResultStore
import com.talsano.surveys.helpers.Observable
import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.network.TalsanoHttpClient
import com.talsano.surveys.infrastructure.network.contacts.TalsanoContactsApi
import com.talsano.surveys.infrastructure.serialization.JsonSerializationProvider
import com.talsano.surveys.targeting.ActiveEvent
import com.talsano.surveys.targeting.provider.UserTraitsProvider
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.AppState
import com.talsano.surveys.utils.AppStateProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.surveys.SurveysBackend

@RunWith(RobolectricTestRunner::class)
class ContactsRepositoryTest {
    private val backend = SurveysBackend(KEY, """{"surveys": []}""").start()
    private val json = JsonSerializationProvider.json
    /**
     * The same store is handed to the repository twice and to the throttle, and the tests read its
     * queued actions and its respondent.
     */
    private val contactStore = TalsanoContactStore(
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("contacts-test", Context.MODE_PRIVATE),
        TalsanoContactActionSerializer(json),
    )
    /**
     * Read by the provider below on each call, so identify() changes what the repository sees.
     */
    private var traits = listOf<UserTrait>()
    private val repository: TalsanoContactsRepository

    init {
        // Set before the API's UrlProvider is built; tearDown clears it again.
        UrlProvider.baseUrlOverride = backend.baseUrl
        repository = TalsanoContactsRepository(
            TalsanoContactsApi(TalsanoHttpClient(), UrlProvider(KEY), json),
            contactStore,
            TalsanoBackendTargetingResultStore(TimestampProvider.SYSTEM),
            TalsanoTaskScheduler(BackoffStrategy { 20L }, Dispatchers.IO),
            TalsanoContactEventsThrottle(contactStore, Dispatchers.IO),
            contactStore,
            object : UserTraitsProvider {
                override fun provideUserTraits() = traits
            },
            OnlineAppState,
            TimestampProvider.SYSTEM,
            LogcatSdkLogger(),
            Dispatchers.IO,
        )
        // Targeting and authentication modes are set after init(); a test may tighten
        // authentication before identifying.
        repository.init()
        repository.backendTargetingState = BackendTargetingState.ENABLED
        repository.authenticationEnforcement = AuthenticationEnforcement.OPTIONAL
    }

    @After
    fun tearDown() {
        backend.stop()
        UrlProvider.baseUrlOverride = null
    }

    @Test
    fun identifiedUserIsVerifiedAndItsAttributesSent() {
        identify("user-1", "key-1", "plan" to "pro")

        // single() also fails if verify was sent more than once.
        val verify = backend.awaitReceived("/contacts/verify").single().json
        assertEquals("user-1", verify.getValue("user").jsonObject.getValue("id").jsonPrimitive.content)
        val attributes = backend.awaitReceived("/contacts/attributes").single().json.getValue("attributes").jsonArray
        assertEquals(listOf("plan" to "pro"), attributes.map {
            it.jsonObject.getValue("name").jsonPrimitive.content to it.jsonObject.getValue("value").jsonPrimitive.content
        })
        // An empty queue means every action was processed, so the respondent state checked next is
        // final.
        awaitTrue { contactStore.loadContactActions().isEmpty() }
        assertTrue(contactStore.provideRespondent().isVerified)
    }

    @Test
    fun conflictingVerificationLogsTheUserOutAndIsNotRetried() {
        identify("user-1", "key-1")
        backend.awaitReceived("/contacts/verify")
        // The first user must be verified before the second identify, so the conflict meets a
        // verified respondent.
        awaitTrue { contactStore.provideRespondent().isVerified }

        // Another user on the same respondent: the backend answers 409.
        identify("user-2", "key-2")
        // count = 2 waits for the second verify request.
        backend.awaitReceived("/contacts/verify", count = 2)
        awaitTrue { contactStore.loadContactActions().isEmpty() }
        assertFalse(contactStore.provideRespondent().isVerified)
        // The pause leaves time for a retry under the short backoff to arrive; a count of two
        // shows none came.
        Thread.sleep(100)
        assertEquals(2, backend.received("/contacts/verify").size)
    }

    @Test
    fun eventHeldWhenTheUserLogsOutIsNotSentUnverified() {
        // Set before identify, so the whole flow runs under required authentication.
        repository.authenticationEnforcement = AuthenticationEnforcement.REQUIRED
        identify("user-1", "key-1")
        awaitTrue { contactStore.provideRespondent().isVerified }

        repository.addEvent(ActiveEvent("purchase", emptyMap(), System.currentTimeMillis(), null))
        // A cleared key logs the user out while the event is held by the throttle.
        identify("user-1", "")

        awaitTrue { contactStore.loadContactActions().isEmpty() }
        // The queue drained without any event request reaching the backend.
        assertTrue(backend.received("/contacts/events").isEmpty())
    }

    private fun identify(userId: String, userKey: String, vararg attributes: Pair<String, String>) {
        // The previous traits go in as the second argument.
        val saved = traits
        traits = listOf(UserTrait("user_id", userId), UserTrait("user_key", userKey)) +
            attributes.map { UserTrait(it.first, it.second) }
        repository.updateUserTraits(traits, saved)
    }

    /**
     * Polls every 10 ms and fails with a message once 10 seconds have passed.
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    /**
     * Fixed state, online and in the foreground, with an Observable nothing emits on.
     */
    private object OnlineAppState : AppStateProvider {
        override val currentState = AppState(isNetworkAvailable = true, isInForeground = true)
        override fun observeAppStateChanges() = Observable<AppState>()
    }

    private companion object {
        const val KEY = "0123456789abcdef0123456789abcdef"
    }
}
