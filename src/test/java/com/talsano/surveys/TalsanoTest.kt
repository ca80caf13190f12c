/*
 * Drives the Talsano facade under Robolectric against a local surveys backend serving the example
 * workspace, checking when screens, events, traits and settings make the survey screen start and
 * what it shows. setUp marks the device online and points UrlProvider at the backend; tearDown
 * resets the facade before stopping the backend. Time moves by idling the main looper, and CLOCK
 * follows the same uptime clock, so idle(2_100) advances both the screen delay and the SDK's
 * timestamps. Backend calls arrive on other threads, so tests wait with backend.awaitReceived or
 * awaitMain rather than idle alone. serve restarts the backend with a text-edited workspace for
 * the variant tests.
 */
package com.talsano.surveys

import android.app.Application
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.talsano.surveys.core.logging.LogcatSdkLogger
import com.talsano.surveys.core.providers.TimestampProvider
import com.talsano.surveys.core.targeting.TargetingMode
import com.talsano.surveys.core.targeting.backend.TalsanoBackendTargetingResultStore
import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.traits.UserTrait
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.surveys.SurveysBackend
import java.io.File
import java.time.Duration

/**
 * The facade's jobs against the backend stand-in serving src/example/data/surveys-workspace.json:
 * "checkout-feedback" targets the screen "checkout" with a 2 s delay and does not recur,
 * "premium-purchase" targets the event "purchase" with plan = premium.
 */
@RunWith(RobolectricTestRunner::class)
class TalsanoTest {
    private lateinit var app: Application
    private lateinit var backend: SurveysBackend
    /**
     * Listener events in arrival order, compared with equals, so a test can assert the exact
     * sequence.
     */
    private val events = mutableListOf<Any>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // The device is online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Gives the active network the internet capability, so the SDK sees the device as online.
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        // Started before any init, because init needs the URL override set on the next line.
        backend = SurveysBackend.start(KEY, File(WORKSPACE))
        UrlProvider.baseUrlOverride = backend.baseUrl
    }

    @After
    fun tearDown() {
        // Reset runs first so the facade stops before its backend does.
        Talsano.reset()
        UrlProvider.baseUrlOverride = null
        backend.stop()
    }

    /**
     * Returns null when init refuses the key; apply attaches the listener only to a facade that
     * was created.
     */
    private fun start(key: String = KEY): Talsano? =
        Talsano.init(app, key, LogcatSdkLogger(), CLOCK, Dispatchers.Main, Dispatchers.IO)?.apply {
            setEventListener(object : TalsanoEventListener() {
                override fun onSurveyDisplayed(event: SurveyDisplayedEvent) { events += event }
                override fun onSurveyClosed(event: SurveyClosedEvent) { events += event }
                override fun onSurveyCompleted(event: SurveyCompletedEvent) { events += event }
                override fun onQuestionAnswered(event: QuestionAnsweredEvent) { events += event }
            })
        }

    /** Started, with the workspace loaded (it reports the install after saving the workspace). */
    private fun startLoaded(): Talsano {
        // Counts earlier install reports so the wait targets this start's report, since
        // surveyAlreadySeen starts twice against one backend.
        val installs = backend.received("/installed").size
        val talsano = start()!!
        backend.awaitReceived("/installed", installs + 1)
        // Runs main-thread work posted after the install report, so the workspace is in place
        // before the test acts.
        idle(0)
        return talsano
    }

    private fun idle(ms: Long) {
        // Advances Robolectric's main-looper clock by ms and runs everything that falls due, and
        // CLOCK moves with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    private fun startedSurveyActivity(): Boolean =
        shadowOf(app).nextStartedActivity?.component?.className == SurveyActivity::class.java.name

    @Test
    fun wrongWorkspaceKeyIsRefused() {
        assertNull(start("not-a-workspace-key"))
        assertNull(Talsano.instance)
        // A refused key never reaches the workspace endpoint.
        assertEquals(0, backend.workspaceRequests)
    }

    @Test
    fun enteringATargetedScreenShowsTheSurveyAfterItsDelay() {
        val talsano = startLoaded()
        talsano.enterScreen("home")
        talsano.enterScreen("checkout")
        // 1.9 s is short of the 2 s delay, and 200 ms more brings it to 2.1 s, past the delay.
        idle(1_900)
        assertTrue(!startedSurveyActivity())

        idle(200)
        assertTrue(startedSurveyActivity())
        assertEquals("checkout-feedback", talsano.displayEngine.currentSurvey?.id)
        assertEquals(listOf<Any>(SurveyDisplayedEvent("checkout-feedback")), events)
    }

    @Test
    fun leavingTheScreenBeforeTheDelayShowsNothing() {
        val talsano = startLoaded()
        talsano.enterScreen("checkout")
        idle(1_000)
        // Leaving at 1 s cancels the pending display, so even 5 s later nothing starts.
        talsano.leaveScreen("checkout")
        idle(5_000)
        assertTrue(!startedSurveyActivity())
    }

    @Test
    fun eventWithAMatchingPropertyShowsItsSurvey() {
        val talsano = startLoaded()
        // plan = basic fails the premium filter; only the second event matches.
        talsano.invokeEvent("purchase", mapOf("plan" to "basic"))
        idle(0)
        assertTrue(!startedSurveyActivity())

        talsano.invokeEvent("purchase", mapOf("plan" to "premium"))
        idle(0)
        assertTrue(startedSurveyActivity())
        assertEquals("premium-purchase", talsano.displayEngine.currentSurvey?.id)
    }

    @Test
    fun surveyAlreadySeenWithoutRecurrenceIsNotShownAgain() {
        var talsano = startLoaded()
        talsano.enterScreen("checkout")
        idle(2_100)
        assertTrue(startedSurveyActivity())
        // Closing sends SurveyClosedEvent and records the survey as seen, which the restart below
        // relies on.
        talsano.displayEngine.surveyClosed()
        assertEquals(SurveyClosedEvent("checkout-feedback"), events.last())

        // The app starts again: what was seen is remembered.
        Talsano.reset()
        talsano = startLoaded()
        talsano.enterScreen("checkout")
        idle(5_000)
        assertTrue(!startedSurveyActivity())
        assertNull(talsano.displayEngine.currentSurvey)
    }

    @Test
    fun answersGoToTheBackendWithResponseAttributesAndTheListenerHearsThem() {
        val talsano = startLoaded()
        // Attached to every answer sent, as checked on both /answers bodies.
        talsano.setResponseAttributes(listOf(ResponseAttribute("order", "A-17")))
        talsano.enterScreen("checkout")
        idle(2_100)
        assertTrue(startedSurveyActivity())
        // A live SurveyActivity lets the engine finish it once the last answer is in.
        val controller = Robolectric.buildActivity(SurveyActivity::class.java).setup()
        val engine = talsano.displayEngine
        val survey = engine.currentSurvey!!

        // zip stops at the shorter list, so only the first two points are answered, with answer
        // ids 1 and 3.
        for ((point, answerId) in survey.points.zip(listOf(1L, 3L))) {
            val action = SurveyAnswerAction(listOf(SurveyAnswer(answerId = answerId)), null, point.id)
            engine.questionAnswered(AnswerDetails(action, point, survey, "en", null))
            idle(0)
        }

        // Displaying the survey reports it as seen.
        assertTrue(backend.awaitReceived("/checkout-feedback/seen").isNotEmpty())
        val answers = backend.awaitReceived("/answers", 2)
        assertTrue(answers.all { it.body.contains("\"order\"") && it.body.contains("A-17") })
        assertEquals(2, events.count { it is QuestionAnsweredEvent })
        // The completion event comes last, after both answers.
        assertEquals(SurveyCompletedEvent("checkout-feedback"), events.last())
        assertTrue(controller.get().isFinishing)
        assertNull(engine.currentSurvey)
    }

    /** Serves the example workspace with [edit] applied to it. */
    private fun serve(edit: (String) -> String) {
        // Stops the backend from setUp first, then points the URL override at the new one serving
        // the edited text.
        backend.stop()
        backend = SurveysBackend(KEY, edit(File(WORKSPACE).readText())).start()
        UrlProvider.baseUrlOverride = backend.baseUrl
    }

    /** The checkout survey's audience 7 gets the user filter plan = gold, checked by the backend too. */
    private fun serveWithBackendTargeting() = serve { json ->
        json.replace("\"installing\": true,", "\"installing\": true, \"backend_targeting_enabled\": true,")
            .replace("{\"id\": 7, \"relation\": \"and\",", "{\"id\": 7, \"relation\": \"and\", \"visitor_type\": \"IDENTIFIED\", \"has_backend_filters\": true,")
            .replace(PLATFORM_FILTER, "$PLATFORM_FILTER, {\"type\": \"user\", \"values\": [{\"attribute_type\": \"string\", \"name\": \"plan\", \"operator\": \"is_equal\", \"values\": [\"gold\"]}]}")
    }

    @Test
    fun backendTargetingDecidesForAnIdentifiedAudience() {
        serveWithBackendTargeting()
        // The user's attributes reached the contacts backend, which puts the user in the audience.
        val talsano = startLoaded()
        // The attributes call must arrive before the screen is entered, so the backend already
        // holds gold when asked.
        talsano.setUserTraits(listOf(UserTrait("user_id", "u-1"), UserTrait("plan", "gold")))
        backend.awaitReceived("/contacts/attributes")
        talsano.enterScreen("checkout")
        awaitMain(2_100) { startedSurveyActivity() }
        assertEquals("checkout-feedback", talsano.displayEngine.currentSurvey?.id)
        // Shows the targeting answer came from a call to the backend.
        assertTrue(backend.received("/contacts/targeting").isNotEmpty())
    }

    @Test
    fun anAudienceTheBackendDoesNotSatisfyHidesTheSurvey() {
        serveWithBackendTargeting()
        val talsano = startLoaded()
        talsano.setUserTraits(listOf(UserTrait("user_id", "u-1"), UserTrait("plan", "silver")))
        backend.awaitReceived("/contacts/attributes")
        // Changed again within the throttle window, gold stays on the device: the app's own filter
        // passes, the backend (which holds silver) does not.
        talsano.setUserTraits(listOf(UserTrait("plan", "gold")))
        talsano.enterScreen("checkout")
        // The screen's delay has passed and the SDK holds the backend's answer for audience 7: the
        // check that follows it has run.
        val results = talsano.backendTargetingResults()
        // Audience 7 needs no refresh once the backend's answer is stored, so the absence of a
        // survey checked below follows that answer.
        awaitMain(2_100) { results.getAudiencesToRefresh(listOf(7L)).isEmpty() }
        // BACKEND mode means the backend's answer decided, not the local filter that gold passes.
        assertEquals(TargetingMode.BACKEND, results.targetingMode)
        assertTrue(!startedSurveyActivity())
        assertNull(talsano.displayEngine.currentSurvey)
    }

    /** The SDK's own store of the backend's targeting answers. */
    private fun Talsano.backendTargetingResults() =
        Talsano::class.java.getDeclaredField("backendTargetingResultStore")
            .apply { isAccessible = true }
            .get(this) as TalsanoBackendTargetingResultStore

    @Test
    fun anyOperatorOnANumberTraitShowsItsSurvey() {
        // Replaces the platform filter with a number trait using operator any, which any level
        // value satisfies.
        serve { it.replace(PLATFORM_FILTER, "{\"type\": \"user\", \"values\": [{\"attribute_type\": \"number\", \"name\": \"level\", \"operator\": \"any\"}]}") }
        val talsano = startLoaded()
        talsano.setUserTraits(listOf(UserTrait("level", "12")))
        talsano.enterScreen("checkout")
        idle(2_100)
        assertTrue(startedSurveyActivity())
    }

    @Test
    fun eventTriggerWithADelayShowsTheSurveyOnceItElapsed() {
        // Adds a 3000 ms delay to the event trigger after its is_equal filter: nothing shows at
        // 2.9 s, and the survey shows at 3.1 s.
        serve { it.replace("\"operator\": \"is_equal\"}]}]", "\"operator\": \"is_equal\"}], \"settings\": {\"delay\": 3000}}]") }
        val talsano = startLoaded()
        talsano.invokeEvent("purchase", mapOf("plan" to "premium"))
        idle(2_900)
        assertTrue(!startedSurveyActivity())
        idle(200)
        assertTrue(startedSurveyActivity())
        assertEquals("premium-purchase", talsano.displayEngine.currentSurvey?.id)
    }

    /** Runs the main looper for [ms], then until [condition] holds (the backend answers on its own threads). */
    private fun awaitMain(ms: Long, condition: () -> Boolean) {
        idle(ms)
        // The wall-clock limit of 10 s fails the test rather than leaving it looping forever.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            Thread.sleep(20)
            // Runs main-looper work posted by backend threads before the condition is checked
            // again.
            idle(0)
        }
    }

    @Test
    fun logoutSendsTheHeldTraitsAndClearsThem() {
        // Backend targeting sends traits to the contacts endpoints that this test watches.
        serve { it.replace("\"installing\": true,", "\"installing\": true, \"backend_targeting_enabled\": true,") }
        val talsano = startLoaded()
        talsano.identify("user-1")
        talsano.setUserTraits(listOf(UserTrait("plan", "gold")))
        backend.awaitReceived("/contacts/attributes")
        // Changed again within the throttle window: held back until the window ends or logout.
        talsano.setUserTraits(listOf(UserTrait("plan", "platinum")))
        val recall = talsano.displayEngine.getTextRecallingManager()
        // {{visitor:name|fallback}} is replaced with the held trait, or with the fallback when
        // none is held.
        assertEquals("Hi platinum user-1", recall.replaceTags("Hi {{visitor:plan|there}} {{visitor:user_id|}}"))

        // The backend is down for a moment: user-1's traits wait in the queue (retried after 1 s).
        backend.unavailable = true
        talsano.logout()
        // Logout clears the traits on the device at once, leaving the fallbacks and an empty user
        // id.
        assertEquals("Hi there ", recall.replaceTags("Hi {{visitor:plan|there}} {{visitor:user_id|}}"))
        // The next user signs in meanwhile: their event, held 3 s for its batch, outlasts user-1's clearing.
        talsano.identify("user-2")
        talsano.invokeEvent("level_up")
        // Waits until at least one queued send has been tried and refused during the outage.
        awaitMain(0) { backend.refusedCalls > 0 }
        backend.unavailable = false
        // The first call carries gold; the second is the held platinum for user-1, sent because of
        // logout.
        val sent = backend.awaitReceived("/contacts/attributes", 2)
        assertEquals(2, sent.size)
        assertTrue(sent.last().body, sent.last().body.contains("platinum") && sent.last().body.contains("user-1"))
        val events = backend.awaitReceived("/contacts/events")
        // Exactly one events call goes out, and it carries user-2, so the event was not sent under
        // user-1.
        assertTrue(events.toString(), events.singleOrNull()?.body.orEmpty().contains("user-2"))
    }

    /** The title of the question on the survey screen the SDK started. */
    private fun shownQuestionTitle(): TextView {
        // Built from the intent the SDK started, so the screen gets that intent's survey extras.
        val activity = Robolectric.buildActivity(SurveyActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle(0)
        return activity.findViewById(R.id.view_micro_question_header_title)
    }

    @Test
    fun themeModeAppliesToTheSurveyScreen() {
        val talsano = startLoaded()
        // The device is in light mode: the dark colour scheme comes from the mode set.
        talsano.setThemeMode(ThemeMode.DARK)
        talsano.enterScreen("checkout")
        idle(2_100)
        assertEquals(Color.parseColor("#F2F2F7"), shownQuestionTitle().currentTextColor)
    }

    @Test
    fun setFontSystemSetsTheFontOfTheSurveyScreen() {
        val talsano = startLoaded()
        val italic = FontSource.ResId(R.font.open_sans_regular_italic)
        // The same font fills all four slots, whichever one the title uses.
        talsano.setFontSystem(TalsanoFontSystem(italic, italic, italic, italic))
        talsano.enterScreen("checkout")
        idle(2_100)
        // assertSame relies on ResourcesCompat returning its cached Typeface for the same resource
        // id.
        assertSame(ResourcesCompat.getFont(app, R.font.open_sans_regular_italic), shownQuestionTitle().typeface)
    }

    @Test
    fun setLanguageShowsTheSurveysTranslation() {
        val talsano = startLoaded()
        talsano.setLanguage("de")
        talsano.enterScreen("checkout")
        idle(2_100)
        // The German title comes from the translation in the workspace.
        assertEquals("Wie war dein Bezahlvorgang?", shownQuestionTitle().text.toString())
    }

    private companion object {
        /**
         * The key the backend is started with, and the default for start().
         */
        const val KEY = "0123456789abcdef0123456789abcdef"
        const val WORKSPACE = "src/example/data/surveys-workspace.json"
        const val PLATFORM_FILTER = "{\"type\": \"platform\", \"values\": [\"android\"]}"

        /** Wall-clock time that moves with Robolectric's main looper clock. */
        val CLOCK = TimestampProvider { 1_700_000_000_000L + SystemClock.uptimeMillis() }
    }
}
