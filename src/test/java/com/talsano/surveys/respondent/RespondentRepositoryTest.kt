/*
 * Tests TalsanoRespondentRepository with the real respondent API, an event store kept in
 * SharedPreferences and a TalsanoTaskScheduler, all against SurveysBackend. An answer event is
 * saved to the store and then posted on IO threads by the scheduler. The tests show it leaves the
 * store once the backend accepts it, and also once the backend rejects it. Because all of this
 * runs off the test thread, the tests poll the store and the backend with awaitTrue instead of
 * running a looper. OnlineAppState reports a networked, foreground app, so the repository sees the
 * network as available.
 */
package com.talsano.surveys.respondent

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talsano.surveys.IntegrationPayload
import com.talsano.surveys.core.logging.LogcatSdkLogger
import com.talsano.surveys.core.queue.BackoffStrategy
import com.talsano.surveys.core.queue.TalsanoTaskScheduler
import com.talsano.surveys.entities.models.RespondentEvent
import com.talsano.surveys.helpers.Observable
import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.network.TalsanoHttpClient
import com.talsano.surveys.infrastructure.network.TalsanoRespondentApi
import com.talsano.surveys.infrastructure.network.VisitData
import com.talsano.surveys.infrastructure.network.VisitorData
import com.talsano.surveys.infrastructure.serialization.JsonSerializationProvider
import com.talsano.surveys.respondent.serializer.TalsanoRespondentSerializer
import com.talsano.surveys.utils.AppState
import com.talsano.surveys.utils.AppStateProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.surveys.SurveysBackend

@RunWith(RobolectricTestRunner::class)
class RespondentRepositoryTest {
    /**
     * A workspace with no surveys: only the answer endpoints matter here.
     */
    private val backend = SurveysBackend(KEY, """{"surveys": []}""").start()
    /**
     * The event store keeps pending answers in this file, which is what lets the restart test hand
     * the repository an answer it never posted.
     */
    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("respondent-test", Context.MODE_PRIVATE)
    private val json = JsonSerializationProvider.json
    private val eventStore = TalsanoRespondentEventStore(prefs, json)
    private val repository = TalsanoRespondentRepository(
        TalsanoRespondentApi(TalsanoHttpClient(), UrlProvider(KEY), TalsanoRespondentSerializer(json)),
        eventStore,
        TalsanoTaskScheduler(BackoffStrategy { 20L }, Dispatchers.IO),
        OnlineAppState,
        LogcatSdkLogger(),
    )

    init {
        // Sends every request of this test to the local backend.
        UrlProvider.baseUrlOverride = backend.baseUrl
    }

    @After
    fun tearDown() {
        repository.clear()
        backend.stop()
        UrlProvider.baseUrlOverride = null
    }

    @Test
    fun answerIsSentToTheSurveyAndLeavesTheStore() {
        repository.init()
        repository.addRespondentEvent(answered("response-1"))

        // The path carries the survey id of the event, and the body is checked field by field
        // against answered().
        val body = backend.awaitReceived("/surveys/survey-1/answers").single().json
        // version and distribution_channel are expected in the body even though the event passed
        // in has neither.
        assertEquals("4.3", body.getValue("version").jsonPrimitive.content)
        assertEquals("mobile", body.getValue("distribution_channel").jsonPrimitive.content)
        assertEquals("response-1", body.getValue("response_uuid").jsonPrimitive.content)
        assertEquals(12, body.getValue("survey_point_id").jsonPrimitive.int)
        val visitPoint = body.getValue("visit_points").jsonArray.single().jsonObject
        assertEquals("Very good", visitPoint.getValue("content").jsonPrimitive.content)
        // The integration entry is sent as an object holding its payload's number, here 3.
        assertEquals(3, body.getValue("integrations").jsonObject.getValue("level").jsonPrimitive.int)
        awaitStoreEmpty()
    }

    @Test
    fun failedPostStaysQueuedAndIsRetriedUntilTheBackendTakesIt() {
        // While unavailable, the backend refuses calls and counts them in refusedCalls.
        backend.unavailable = true
        repository.init()
        repository.addRespondentEvent(answered("response-2"))

        // Two refusals show the post was retried at least once, and the event is still in the
        // store afterwards.
        awaitTrue { backend.refusedCalls >= 2 }
        assertEquals(
            listOf("response-2"),
            eventStore.loadRespondentEvents().map { (it as RespondentEvent.QuestionAnswered).responseUuid },
        )

        backend.unavailable = false
        // Once the backend accepts posts again, one answer arrives and the store empties.
        assertEquals(1, backend.awaitReceived("/answers").size)
        awaitStoreEmpty()
    }

    @Test
    fun answerRejectedByTheBackendIsDroppedNotRetried() {
        repository.init()
        // With an empty response uuid the backend rejects the answer. It is queued first to show
        // that it does not hold up the next answer.
        repository.addRespondentEvent(answered(responseUuid = ""))
        repository.addRespondentEvent(answered("response-3"))

        // The rejected answer does not hold up the next one.
        backend.awaitReceived("/answers", count = 2)
        awaitStoreEmpty()
        // The extra wait leaves time for a third post to appear if the rejected answer were sent
        // again.
        Thread.sleep(100)
        assertEquals(2, backend.received("/answers").size)
    }

    @Test
    fun storedAnswersAreSentAgainAfterARestart() {
        // Saved straight to the store before init, so the repository has to find it there on
        // start.
        eventStore.saveRespondentEvent(answered("response-4"))

        repository.init()

        assertEquals("response-4", backend.awaitReceived("/answers").single().json.getValue("response_uuid").jsonPrimitive.content)
        awaitStoreEmpty()
    }

    private fun awaitStoreEmpty() = awaitTrue { eventStore.loadRespondentEvents().isEmpty() }

    /**
     * Polls every 10 ms and fails the test with the message once 10 s have passed.
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    /**
     * Every field is fixed except the response uuid, which lets the tests tell the posts apart.
     */
    private fun answered(responseUuid: String) = RespondentEvent.QuestionAnswered(
        surveyId = "survey-1",
        responseUuid = responseUuid,
        surveyPointId = 12,
        visitorData = VisitorData(uuid = "respondent-1", userAttributes = mapOf("plan" to "pro")),
        visitData = VisitData(osVersion = "15", sdkVersion = "10.0.1", language = "en"),
        responses = listOf(SurveyAnswer(content = "Very good", answerType = "text")),
        overwrite = false,
        integrations = mapOf("level" to IntegrationPayload(3)),
        disclaimerAccepted = null,
        responseAttributes = null,
    )

    /**
     * A fixed online, foreground state with no changes to observe.
     */
    private object OnlineAppState : AppStateProvider {
        override val currentState = AppState(isNetworkAvailable = true, isInForeground = true)
        override fun observeAppStateChanges() = Observable<AppState>()
    }

    private companion object {
        const val KEY = "0123456789abcdef0123456789abcdef"
    }
}
